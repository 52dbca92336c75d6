/*
 * Shows a bottom sheet that cannot be cancelled, with up to four labelled choices and confirm and
 * cancel buttons, and reports the picked choice number through a listener. newInstance puts every
 * text and the loadFrom int into the fragment arguments, keyed by Extras enum names. onCreateView
 * copies them back into fields, and onViewCreated binds them to the views and wires the clicks.
 * Tapping a choice row shows only that row's indicator and records its number in code, which Yes
 * passes to the listener along with loadFrom.
 */
package mam.reader.ilibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mam.reader.ilibrary.databinding.DialogBottomSortBinding
import mam.reader.ismspohuwato.R

class BottomSheetWithChoiceCustom : BottomSheetDialogFragment() {

    /**
     * Inflated from the layout on first access rather than bound to an existing view, which is why
     * onCreateView can simply return its root.
     */
    private val binding: DialogBottomSortBinding by viewBinding(CreateMethod.INFLATE)

    private var title: String = ""
    private var subTitle: String = ""
    private var description: String = ""
    private var choice1: String = ""
    private var choice2: String = ""
    private var choice3: String = ""
    private var choice4: String = ""
    private var btnYes: String = ""
    private var btnClose: String = ""
    /**
     * Overwritten from the arguments in onCreateView. Bundle.getInt returns 0 when the key is
     * absent, so -1 only lasts until then.
     */
    private var loadFrom: Int = -1

    /**
     * Must be assigned before the Yes or Cancel button is tapped, because reading an uninitialized
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var listener: OnClickListener

    /**
     * Number of the selected choice, from 1 to 4. It stays 0 if Yes is tapped before any row, and
     * onYes then receives 0.
     */
    private var code = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fields are filled here, before onViewCreated reads them. A missing string key falls
        // back to the empty string.
        with(requireArguments()) {
            title = getString(Extras.TITLE.name, "")
            subTitle = getString(Extras.SUBTITLE.name, "")
            description = getString(Extras.DESCRIPTION.name, "")
            choice1 = getString(Extras.CHOICE1.name, "")
            choice2 = getString(Extras.CHOICE2.name, "")
            choice3 = getString(Extras.CHOICE3.name, "")
            choice4 = getString(Extras.CHOICE4.name, "")
            btnYes = getString(Extras.BTN_YES.name, "")
            btnClose = getString(Extras.BTN_CLOSE.name, "")
            loadFrom = getInt(Extras.LOAD_FROM.name)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches cannot close the sheet, so only the two buttons end the
        // interaction. Neither button handler below dismisses the sheet itself.
        isCancelable = false
        binding.apply {

            tvTitle.text = title
            tvDescTitle.text = subTitle
            tvSubDescTitle.text = description
            tvChoice1.text = choice1
            tvChoice2.text = choice2
            tvChoice3.text = choice3
            tvChoice4.text = choice4
            btnYes.text = this@BottomSheetWithChoiceCustom.btnYes
            btnCancel.text = btnClose
            // Runs after the texts are set and only changes visibility, so any hidden rows keep
            // their labels.
            setHiddenChoice(this)

            // No indicator is shown at first, which matches code being 0 until a row is tapped.
            ivChoice1.visibility = View.GONE
            ivChoice2.visibility = View.GONE
            ivChoice3.visibility = View.GONE
            ivChoice4.visibility = View.GONE

            // Each row handler shows its own indicator and hides the other three, so at most one
            // is ever visible. For example, tapping the third row shows ivChoice3 and sets code to
            // 3.
            tvChoice1.setOnClickListener {
                ivChoice1.visibility = View.VISIBLE
                ivChoice2.visibility = View.GONE
                ivChoice3.visibility = View.GONE
                ivChoice4.visibility = View.GONE
                code = 1
            }

            tvChoice2.setOnClickListener {
                ivChoice1.visibility = View.GONE
                ivChoice2.visibility = View.VISIBLE
                ivChoice3.visibility = View.GONE
                ivChoice4.visibility = View.GONE
                code = 2
            }

            tvChoice3.setOnClickListener {
                ivChoice1.visibility = View.GONE
                ivChoice2.visibility = View.GONE
                ivChoice3.visibility = View.VISIBLE
                ivChoice4.visibility = View.GONE
                code = 3
            }

            tvChoice4.setOnClickListener {
                ivChoice1.visibility = View.GONE
                ivChoice2.visibility = View.GONE
                ivChoice3.visibility = View.GONE
                ivChoice4.visibility = View.VISIBLE
                code = 4
            }

            btnYes.setOnClickListener {
                // Passes the last tapped choice number together with the loadFrom value given to
                // newInstance.
                listener.onYes(code, loadFrom)
            }
            btnCancel.setOnClickListener { listener.onCancel() }
        }
    }

    private fun setHiddenChoice(binding: DialogBottomSortBinding) {
        // For this caller only the second and third choices are offered
        if (loadFrom == 21) {
            // Points the group at the views of the first and fourth rows, so hiding the group
            // hides exactly those rows. For any other loadFrom value, nothing is hidden.
            binding.choiceGroupHidden.referencedIds = intArrayOf(
                R.id.tv_choice_1,
                R.id.iv_choice_1,
                R.id.v_choice_1,
                R.id.tv_choice_4,
                R.id.iv_choice_4,
                R.id.v_choice_4,
            )
            binding.choiceGroupHidden.visibility = View.GONE
        }
    }

    interface OnClickListener {
        fun onCancel()
        fun onYes(code: Int, from: Int)
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

    companion object {

        /**
         * Values travel in the arguments rather than constructor parameters, because the framework
         * re-creates fragments through the no-argument constructor and restores their arguments.
         */
        fun newInstance(
            title: String, subTitle: String, description: String,
            choice1: String, choice2: String, choice3: String, choice4: String,
            btnYes: String, btnClose: String, loadFrom: Int
        ): BottomSheetWithChoiceCustom {
            return BottomSheetWithChoiceCustom().apply {
                arguments = Bundle().apply {
                    putString(Extras.TITLE.name, title)
                    putString(Extras.SUBTITLE.name, subTitle)
                    putString(Extras.DESCRIPTION.name, description)
                    putString(Extras.CHOICE1.name, choice1)
                    putString(Extras.CHOICE2.name, choice2)
                    putString(Extras.CHOICE3.name, choice3)
                    putString(Extras.CHOICE4.name, choice4)
                    putString(Extras.BTN_YES.name, btnYes)
                    putString(Extras.BTN_CLOSE.name, btnClose)
                    putInt(Extras.LOAD_FROM.name, loadFrom)
                }
            }
        }

        /**
         * The constant names are the Bundle keys. newInstance and onCreateView use the same
         * constants, so they stay in step even if a constant is renamed.
         */
        private enum class Extras {
            TITLE, SUBTITLE, DESCRIPTION, CHOICE1, CHOICE2, CHOICE3, CHOICE4, BTN_YES, BTN_CLOSE, LOAD_FROM
        }

    }
}
