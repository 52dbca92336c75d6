/*
 * Shows a non-cancelable bottom sheet with a title and one button labelled from the arguments, and
 * reports a tap through listener.onChoose(). Callers build it with newInstance, which packs both
 * strings into the arguments Bundle, and must assign listener before the button can be tapped.
 * onCreateView copies the strings into fields, and onViewCreated then writes them into the views.
 */
package mam.reader.ilibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mam.reader.ilibrary.databinding.DialogBottomSheetQrcodeBinding

class BottomSheetQrCode : BottomSheetDialogFragment() {

    private val binding: DialogBottomSheetQrcodeBinding by viewBinding(CreateMethod.INFLATE)
    lateinit var listener: OnClickListener
    private var title = ""
    private var btnYesText = ""

    companion object {

        private enum class Extras {
            TITLE, BTN_YES
        }

        /**
         * Keys are the enum constant names, so onCreateView must read with the same Extras values
         * to find these strings.
         */
        fun newInstance(title: String,btnYes: String): BottomSheetQrCode {
            return BottomSheetQrCode().apply {
                arguments = Bundle().apply {
                    putString(Extras.TITLE.name,title)
                    putString(Extras.BTN_YES.name, btnYes)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireArguments().apply {
            // getString with a default returns an empty string when a key is absent, so a missing
            // title shows blank text.
            title = getString(Extras.TITLE.name,"")
            btnYesText = getString(Extras.BTN_YES.name,"")
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        binding.tvTitle.text = title
        // The yes button is hidden and the cancel button is relabelled with btnYesText, so that
        // single button is the only action.
        binding.vLineBtnCancel.isVisible = true
        binding.btnYes.isVisible = false
        binding.btnCancel.text = btnYesText
        binding.btnCancel.setOnClickListener {
            listener.onChoose()
        }
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

    interface OnClickListener {
        fun onChoose()
    }
}
