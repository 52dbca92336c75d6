/*
 * A bottom sheet that shows a title, texts and up to four choices with check icons, then reports
 * the chosen number to an OnClickListener. newInstance packs every text and number into the
 * arguments Bundle, onCreateView unpacks them into fields, and onViewCreated fills the views from
 * those fields. Row taps push the tapped number into a PublishSubject whose subscriptions record
 * it and enable or disable the Yes button. Yes hands the tapped number, or the preselected one if
 * nothing was tapped, to onYes. The listener must be set before either button is pressed.
 */
package mam.reader.ilibrary.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.subjects.PublishSubject

import mam.reader.ilibrary.databinding.DialogBottomSortBinding
import mam.reader.ismspohuwato.R

class BottomSheetWithChoice : BottomSheetDialogFragment() {
    /**
     * Callbacks for the two buttons; onYes gets a choice number from 1 to 4, or the caller's
     * preselected value when no row was tapped.
     */
    interface OnClickListener {
        fun onCancel()
        fun onYes(choice: Int)
    }
    /**
     * The delegate inflates the layout itself, and onCreateView returns its root.
     */
    private val binding by viewBinding<DialogBottomSortBinding>(CreateMethod.INFLATE)
    private var title = ""
    private var subTitle = ""
    private var description = ""
    private var choice1 = ""
    private var choice2 = ""
    private var choice3 = ""
    private var choice4 = ""
    private var btnYes = ""
    private var btnClose = ""
    /**
     * The -1 defaults are overwritten in onCreateView; Bundle.getInt gives 0 for a missing key.
     */
    private var usedBy = -1
    /**
     * Preselected choice from the caller: 1 to 4 marks that row, and 0 starts with Yes disabled.
     */
    private var anySelected = -1
    /**
     * Read only inside the button handlers; pressing Yes or Cancel before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OnClickListener
    /**
     * Carries the number of each tapped row to the subscriptions set up in onViewCreated.
     */
    private var code: PublishSubject<Int> = PublishSubject.create()

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // With cancelling off, back and outside taps do not close the sheet, so the buttons and
        // their listener are the way out.
        isCancelable = false
        binding.tvTitle.text = title
        binding.tvDescTitle.text = subTitle
        binding.tvSubDescTitle.text = description
        binding.tvChoice1.text = choice1
        binding.tvChoice2.text = choice2
        binding.tvChoice3.text = choice3
        binding.tvChoice4.text = choice4
        binding.btnYes.text = btnYes
        binding.btnCancel.text = btnClose
        setHiddenChoice(binding)

        code.onNext(anySelected)
        // Values 1 to 4 show that row's check icon; any other value, 0 included, hides all four.
        when(anySelected) {
            1 -> {
                binding.ivChoice1.visibility = View.VISIBLE
                binding.ivChoice2.visibility = View.GONE
                binding.ivChoice3.visibility = View.GONE
                binding.ivChoice4.visibility = View.GONE
            }
            2 -> {
                binding.ivChoice1.visibility = View.GONE
                binding.ivChoice2.visibility = View.VISIBLE
                binding.ivChoice3.visibility = View.GONE
                binding.ivChoice4.visibility = View.GONE
            }
            3 -> {
                binding.ivChoice1.visibility = View.GONE
                binding.ivChoice2.visibility = View.GONE
                binding.ivChoice3.visibility = View.VISIBLE
                binding.ivChoice4.visibility = View.GONE
            }
            4 -> {
                binding.ivChoice1.visibility = View.GONE
                binding.ivChoice2.visibility = View.GONE
                binding.ivChoice3.visibility = View.GONE
                binding.ivChoice4.visibility = View.VISIBLE
            }
            else -> {
                binding.ivChoice1.visibility = View.GONE
                binding.ivChoice2.visibility = View.GONE
                binding.ivChoice3.visibility = View.GONE
                binding.ivChoice4.visibility = View.GONE
            }
        }

        // Each row tap shows its own check icon, hides the other three and emits its number, so at
        // most one icon is visible.
        binding.tvChoice1.setOnClickListener {
            binding.ivChoice1.visibility = View.VISIBLE
            binding.ivChoice2.visibility = View.GONE
            binding.ivChoice3.visibility = View.GONE
            binding.ivChoice4.visibility = View.GONE
            code.onNext(1)
        }

        binding.tvChoice2.setOnClickListener {
            binding.ivChoice1.visibility = View.GONE
            binding.ivChoice2.visibility = View.VISIBLE
            binding.ivChoice3.visibility = View.GONE
            binding.ivChoice4.visibility = View.GONE
            code.onNext(2)
        }

        binding.tvChoice3.setOnClickListener {
            binding.ivChoice1.visibility = View.GONE
            binding.ivChoice2.visibility = View.GONE
            binding.ivChoice3.visibility = View.VISIBLE
            binding.ivChoice4.visibility = View.GONE
            code.onNext(3)
        }

        binding.tvChoice4.setOnClickListener {
            binding.ivChoice1.visibility = View.GONE
            binding.ivChoice2.visibility = View.GONE
            binding.ivChoice3.visibility = View.GONE
            binding.ivChoice4.visibility = View.VISIBLE
            code.onNext(4)
        }

        // Holds 0 until a row is tapped, which the Yes handler treats as "use anySelected".
        var someSelected = 0 // default choice if not selected

        // Initial Yes state: disabled only when the caller passed 0 as the preselected choice.
        if(anySelected == 0) {
            binding.btnYes.isEnabled = false
            binding.btnYes.setBackgroundResource(R.drawable.button_primary_inactive)
        }

        // Stores the last tapped number for the Yes handler.
        code.subscribe { selected ->
            someSelected = selected
        }

        // A tap emits 1 to 4, so code == 0 is false and the button stays disabled only while both
        // someSelected and anySelected are 0. Example: anySelected 0, tap on choice 3,
        // someSelected 3, result false, Yes enabled.
        code.map { code ->
            code == 0 || someSelected == 0 && anySelected == 0
        }.subscribe {
            if(it) {
                binding.btnYes.isEnabled = false
                binding.btnYes.setBackgroundResource(R.drawable.button_primary_inactive)
            } else {
                binding.btnYes.isEnabled = true
                binding.btnYes.setBackgroundResource(R.drawable.button_primary_default)
            }
        }

        binding.btnYes.setOnClickListener {
            // Example: anySelected 2 with no tap gives onYes(2); anySelected 2 then a tap on
            // choice 4 gives onYes(4).
            val someChoice = if(someSelected == 0) anySelected else someSelected
            listener.onYes(someChoice)
        }

        binding.btnCancel.setOnClickListener {
            listener.onCancel()
        }
    }


    /**
     * For usedBy 1 or 21 the group is pointed at the text, icon and view of rows 1 and 4 and set
     * to GONE, leaving rows 2 and 3 showing; other values change nothing.
     */
    private fun setHiddenChoice(binding: DialogBottomSortBinding) {
        when(usedBy) {
            1,21 -> {
                binding.choiceGroupHidden.referencedIds = intArrayOf(
                    R.id.tv_choice_1,
                    R.id.iv_choice_1,
                    R.id.v_choice_1,
                    R.id.tv_choice_4,
                    R.id.iv_choice_4,
                    R.id.v_choice_4
                )
                binding.choiceGroupHidden.visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment has to be built with newInstance. The fields are filled here, before the view
        // is returned, because onViewCreated reads them right after.
        requireArguments().apply {
            title = getString(EXTRA_TITLE, "")
            subTitle = getString(EXTRA_SUB_TITLE, "")
            description = getString(EXTRA_DESC, "")
            choice1 = getString(EXTRA_CHOICE_1,"")
            choice2 = getString(EXTRA_CHOICE_2,"")
            choice3 = getString(EXTRA_CHOICE_3,"")
            choice4 = getString(EXTRA_CHOICE_4,"")
            btnYes = getString(EXTRA_BUTTON_YES,"")
            btnClose = getString(EXTRA_BUTTON_CLOSE,"")
            usedBy = getInt(EXTRA_USED_BY)
            anySelected = getInt(EXTRA_SELECTED)
        }
        return binding.root
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

    companion object {
        /**
         * Argument keys, written only by newInstance and read back in onCreateView; both sides
         * must use the same constant.
         */
        private const val EXTRA_TITLE = "extra-title"
        private const val EXTRA_SUB_TITLE = "extra-subtitle"
        private const val EXTRA_DESC = "extra-desc"
        private const val EXTRA_CHOICE_1 = "extra-1"
        private const val EXTRA_CHOICE_2 = "extra-2"
        private const val EXTRA_CHOICE_3 = "extra-3"
        private const val EXTRA_CHOICE_4 = "extra-4"
        private const val EXTRA_BUTTON_YES = "extra-yes"
        private const val EXTRA_BUTTON_CLOSE = "extra-close"
        private const val EXTRA_USED_BY = "extra-used-by"
        private const val EXTRA_SELECTED = "extra-selected"

        /**
         * anySelected is the row to preselect (1 to 4), and 0 leaves Yes disabled until a tap.
         * usedBy 1 or 21 hides rows 1 and 4.
         */
        fun newInstance(
            title: String,
            subTitle: String,
            description: String,
            choice1: String,
            choice2: String,
            choice3: String,
            choice4: String,
            btnYes: String,
            btnClose: String,
            usedBy: Int,
            anySelected: Int
        ) : BottomSheetWithChoice {
            return BottomSheetWithChoice().apply {
                isCancelable = false

                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_SUB_TITLE, subTitle)
                    putString(EXTRA_DESC, description)
                    putString(EXTRA_CHOICE_1, choice1)
                    putString(EXTRA_CHOICE_2, choice2)
                    putString(EXTRA_CHOICE_3, choice3)
                    putString(EXTRA_CHOICE_4, choice4)
                    putString(EXTRA_BUTTON_YES, btnYes)
                    putString(EXTRA_BUTTON_CLOSE, btnClose)
                    putInt(EXTRA_USED_BY, usedBy)
                    putInt(EXTRA_SELECTED, anySelected)
                }
            }
        }
    }
}
