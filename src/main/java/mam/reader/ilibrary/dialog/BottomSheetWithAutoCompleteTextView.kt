/*
 * Shows a non-cancelable bottom sheet where the user picks a gender in a dropdown text field, then
 * confirms or cancels. newInstance packs the texts and three resource ids into the arguments, and
 * onCreateView reads them and builds an ArrayAdapter from the string array. onViewCreated binds
 * the texts, attaches the adapter and subscribes to text and item-click events. Both subscriptions
 * overwrite the shared gender field, which btnYes passes to listener.onYes, and they stay in
 * compositeDisposable until onDestroy clears them.
 */
package mam.reader.ilibrary.dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.DialogBottomSheetWithAutocompletetextviewBinding
import mam.reader.ismspohuwato.R

class BottomSheetWithAutoCompleteTextView : BottomSheetDialogFragment() {

    private val binding: DialogBottomSheetWithAutocompletetextviewBinding by viewBinding(CreateMethod.INFLATE)
    lateinit var listener: OnClickListener
    private lateinit var adapter: ArrayAdapter<CharSequence>

    companion object {

        // The three ints are only resolved in onCreateView: layoutItem is the row layout,
        // textViewResId is the TextView inside it, and arrayResId is a string-array resource.
        fun newInstance(title: String,subTitle: String,
                        description: String,btnYes: String, btnNo: String,
                        layoutItem: Int, textViewResId: Int,
                        arrayResId: Int): BottomSheetWithAutoCompleteTextView {
            return BottomSheetWithAutoCompleteTextView().apply {
                arguments = Bundle().apply {
                    putString("extra-title", title)
                    putString("extra-subtitle", subTitle)
                    putString("extra-desc", description)
                    putString("extra-btn-yes", btnYes)
                    putString("extra-btn-no", btnNo)
                    putInt("extra-layout", layoutItem)
                    putInt("extra-res-id", textViewResId)
                    putInt("extra-items", arrayResId)
                }
            }
        }
    }

    private var title = ""
    private var subTitle = ""
    private var description = ""
    private var btnYes = ""
    private var btnNo = ""
    /**
     * RxBinding's textChangeEvents emits the current text on subscription, so after onViewCreated
     * this already holds L or P, derived from previousValue.
     */
    private var gender : String? = null
    var textHint = ""
    /**
     * Written into the text field in onViewCreated, so it must be assigned before the view is
     * created; it also seeds gender through the initial text event.
     */
    var previousValue = ""
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireArguments().apply {
            title = getString("extra-title", "")
            subTitle = getString("extra-subtitle", "")
            description = getString("extra-desc", "")
            btnYes = getString("extra-btn-yes", "")
            btnNo = getString("extra-btn-no", "")
            val layoutItem = getInt("extra-layout")
            val textViewResId = getInt("extra-res-id")
            val arrayResId = getInt("extra-items")
            // The adapter is kept in a field because the text field only receives it later, in
            // onViewCreated.
            adapter = ArrayAdapter(requireContext(), layoutItem, textViewResId, resources.getStringArray(arrayResId))
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        binding.tvTitle.text = title
        binding.tvSubtitle.text = subTitle
        binding.tvDesc.text = description
        binding.btnYes.text = btnYes
        binding.btnNo.text = btnNo
        binding.actInputText.setText(previousValue)
        binding.btnYes.setOnClickListener {
            listener.onYes(gender)
        }
        binding.btnNo.setOnClickListener {
            listener.onCancel()
        }

        binding.actInputText.setAdapter(adapter)
        // Map the chosen gender label to its code
        compositeDisposable.add(RxTextView.textChangeEvents(binding.actInputText)
            .map {
                it.view().text.toString()
            }
            .subscribe({
                // Any text other than exactly "Laki-laki", including empty or partial input, maps
                // to "P"; the empty error callback drops stream errors.
                gender = if (it == "Laki-laki") "L" else "P"
            },{}))
        compositeDisposable.add(RxAutoCompleteTextView.itemClickEvents(binding.actInputText).map {
            // Reads the clicked entry by position, so position 0 gives the first string of the
            // array, which is then mapped the same way as typed text.
            it.view().getItemAtPosition(it.position()).toString()
        }
            .subscribe({
                gender = if (it == "Laki-laki") "L" else "P"
            },{}))

        // Each list holds only the state_enabled state, so the end icon shows that single color
        // whenever it is enabled.
        val activeEndIconTintColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(
                ContextCompat.getColor(
                    MocoApp.appContext,
                    R.color.mocoColorPrimary
                )
            )
        )
        val inactiveEndIconTintColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(
                ContextCompat.getColor(
                    MocoApp.appContext,
                    R.color.colorText
                )
            )
        )
        // Focus changes the end icon tint and the text color together: the primary color while
        // focused, colorText otherwise.
        binding.actInputText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> {
                    binding.tilInputText.setEndIconTintList(activeEndIconTintColor)
                    binding.actInputText.setTextColor(
                        ContextCompat.getColor(
                            MocoApp.appContext,
                            R.color.mocoColorPrimary
                        )
                    )
                }
                else -> {
                    binding.tilInputText.setEndIconTintList(inactiveEndIconTintColor)
                    binding.actInputText.setTextColor(
                        ContextCompat.getColor(
                            MocoApp.appContext,
                            R.color.colorText
                        )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Clearing disposes both text-field subscriptions, so no later event can update gender.
        compositeDisposable.clear()
        reclaimMemory()
        super.onDestroy()
    }

    /**
     * onYes receives the L or P code held in gender, not the label shown in the field.
     */
    interface OnClickListener {
        fun onYes(gender: String?)
        fun onCancel()
    }
}
