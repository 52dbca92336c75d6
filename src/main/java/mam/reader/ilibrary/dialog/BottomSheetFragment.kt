/*
 * Shows a yes/no confirmation bottom sheet that cannot be dismissed by back press or outside taps.
 * The title is rendered as HTML and the description as plain text. Both buttons report to the
 * listener and set answered. When the view is torn down without a tap, onDestroyView reports
 * onCancel so the caller always gets an answer.
 */
package mam.reader.ilibrary.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mam.reader.ilibrary.databinding.DialogBottomSheetBinding

class BottomSheetFragment : BottomSheetDialogFragment() {

    lateinit var listener : OnClickListener
    /**
     * This becomes true on either button tap, which suppresses the extra onCancel in
     * onDestroyView.
     */
    private var answered = false
    private val binding : DialogBottomSheetBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Missing argument keys give empty strings, because getString is called with "" as the
     * default.
     */
    private var title = ""
    private var description = ""
    private var btnYes = ""
    private var btnNo = ""

    companion object{
        fun newInstance(
            title:String,
            description:String,
            btnYes:String,
            btnNo:String
        ): BottomSheetFragment{
            return BottomSheetFragment().apply {
                arguments = Bundle().apply {
                    // These keys use hyphens, unlike the underscore keys of
                    // BottomSheetForgotPassword, so the sheets' bundles are not interchangeable.
                    putString("extra-title", title)
                    putString("extra-desc", description)
                    putString("extra-yes", btnYes)
                    putString("extra-no", btnNo)
                }
            }
        }
    }

    interface OnClickListener{
        fun onYes()
        fun onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        title = requireArguments().getString("extra-title", "")
        description = requireArguments().getString("extra-desc", "")
        btnYes = requireArguments().getString("extra-yes", "")
        btnNo = requireArguments().getString("extra-no", "")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        binding.apply {
            // Markup such as bold tags in the title is rendered. In legacy mode, block elements
            // are separated by blank lines.
            val t = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            tvTitle.text = t
            tvDescription.text = description
            // Inside binding.apply, btnYes means the button view, so the label field must be
            // qualified with the fragment.
            btnYes.text = this@BottomSheetFragment.btnYes
            btnCancel.text = btnNo
            btnYes.setOnClickListener {
                // The flag is set before the listener runs, so a dismiss triggered from the
                // listener does not lead onDestroyView to send a second onCancel.
                answered = true
                listener.onYes()
            }
            btnCancel.setOnClickListener{
                answered = true
                listener.onCancel()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is created with the fragment's theme.
        return object : BottomSheetDialog(requireActivity(), theme) {}
    }

    override fun onDestroyView() {
        // This runs on every view teardown, so onCancel is sent only when no button was tapped,
        // the listener is set and the view is not being recreated.
        if (!answered && ::listener.isInitialized && activity?.isChangingConfigurations != true) {
            listener.onCancel()
        }
        super.onDestroyView()
    }


    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

}
