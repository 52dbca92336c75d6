/*
 * Shows a bottom sheet that cannot be cancelled, with a single input field (plain or numeric), and
 * reports the entered text through a listener. newInstance stores the heading texts and button
 * labels in the arguments, and onCreateView reads them back into fields before onViewCreated binds
 * them. The input mode, hint and initial text come instead from public properties, which must be
 * set on the instance before its view is created. Yes checks that the active field is not empty
 * before calling onYes, and No calls onCancel.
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
import mam.reader.ilibrary.databinding.DialogBottomSheetWithEditTextBinding
import mam.reader.ismspohuwato.R

class BottomSheetWithEditText : BottomSheetDialogFragment() {

    private val binding: DialogBottomSheetWithEditTextBinding by viewBinding(CreateMethod.INFLATE)

    private var title: String = ""
    private var subTitle: String = ""
    private var description: String = ""
    private var btnYesText: String = ""
    private var btnNoText: String = ""

    /**
     * Chooses between the plain field and the number field. It is read only in onViewCreated and
     * in the Yes handler, and it is never stored in the arguments.
     */
    var usingEditTextNumber: Boolean = false
    var textHint: String = ""
    /**
     * Prefilled into whichever field is active.
     */
    var previousValue: String = ""

    /**
     * Must be assigned before either button is tapped, because reading an uninitialized lateinit
     * property throws.
     */
    lateinit var listener: OnClickListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        with(requireArguments()) {
            title = getString(Extras.TITLE.name, "")
            subTitle = getString(Extras.SUBTITLE.name, "")
            description = getString(Extras.DESCRIPTION.name, "")
            btnYesText = getString(Extras.BTN_YES.name, "")
            btnNoText = getString(Extras.BTN_NO.name, "")
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches cannot close the sheet, and neither button handler
        // dismisses it.
        isCancelable = false
        binding.apply {
            tvTitle.text = title
            tvSubtitle.text = subTitle
            tvDesc.text = description
            btnYes.text = btnYesText
            btnNo.text = btnNoText

            // Number mode hides the plain field layout and shows the number layout. The hint is
            // applied only when non-empty, so an empty textHint keeps the layout's own hint.
            if (usingEditTextNumber) {
                tilAddText.visibility = View.GONE
                llNumber.visibility = View.VISIBLE
                if (textHint.isNotEmpty()) tilAddTextNumber.hint =
                    textHint
                etInputTextNumber.setText(previousValue)
            } else {
                if (textHint.isNotEmpty()) tilAddText.hint = textHint
                etInputText.setText(previousValue)
            }

            btnYes.setOnClickListener {
                if (usingEditTextNumber) {
                    // Only zero-length text is rejected: a single space passes and reaches onYes
                    // unchanged. On empty input the field shows an error and the listener is not
                    // called.
                    if (etInputTextNumber.text.toString()
                            .isEmpty()
                    ) {
                        etInputTextNumber.error =
                            getString(R.string.message_data_is_empty)
                    } else {
                        listener.onYes(etInputTextNumber.text.toString())
                    }
                } else {
                    // The same empty check is applied to the plain field.
                    if (etInputText.text.toString().isEmpty()) etInputText.error =
                        getString(R.string.message_data_is_empty)
                    else {
                        listener.onYes(etInputText.text.toString())
                    }
                }
            }

            btnNo.setOnClickListener { listener.onCancel() }
        }
    }

    interface OnClickListener {
        fun onCancel()
        fun onYes(text: String)
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

    companion object {
        /**
         * Only the texts backed by the Bundle are set here. usingEditTextNumber, textHint and
         * previousValue must be assigned on the returned instance.
         */
        fun newInstance(
            title: String,
            subTitle: String,
            description: String,
            btnYes: String,
            btnNo: String
        ): BottomSheetWithEditText {

            return BottomSheetWithEditText().apply {
                arguments = Bundle().apply {
                    putString(Extras.TITLE.name, title)
                    putString(Extras.SUBTITLE.name, subTitle)
                    putString(Extras.DESCRIPTION.name, description)
                    putString(Extras.BTN_YES.name, btnYes)
                    putString(Extras.BTN_NO.name, btnNo)
                }
            }
        }

        /**
         * The constant names serve as the Bundle keys shared by newInstance and onCreateView.
         */
        private enum class Extras {
            TITLE, SUBTITLE, DESCRIPTION, BTN_YES,
            BTN_NO
        }

    }
}
