/*
 * Shows a bottom sheet with a title, a description and one close button, and reports a tap through
 * listener.onClose(). newInstance stores the three strings in the arguments Bundle under enum-name
 * keys. onCreateView reads them back, defaulting each to an empty string, and onViewCreated writes
 * them into the views. isCancelable is never changed here, so the sheet keeps the dialog
 * fragment's default dismiss behaviour.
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
import mam.reader.ilibrary.databinding.DialogBottomSheetBinding

class BottomSheetWelcomeGuest : BottomSheetDialogFragment() {

    lateinit var listener: OnClickListener
    private val binding: DialogBottomSheetBinding by viewBinding(CreateMethod.INFLATE)
    private var title = ""
    private var description = ""
    private var btnNo = ""

    companion object {
        private enum class Extras {
            TITLE, DESCRIPTION, BTN_NO
        }

        fun newInstance(title: String, description: String, btnNo: String): BottomSheetWelcomeGuest {
            return BottomSheetWelcomeGuest().apply {
                arguments = Bundle().apply {
                    putString(Extras.TITLE.name, title)
                    putString(Extras.DESCRIPTION.name, description)
                    putString(Extras.BTN_NO.name, btnNo)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireArguments throws if the fragment was created without an arguments Bundle, so
        // newInstance is the expected way to build it.
        requireArguments().apply {
            title = getString(Extras.TITLE.name, "")
            description = getString(Extras.DESCRIPTION.name, "")
            btnNo = getString(Extras.BTN_NO.name, "")
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = title
        binding.tvDescription.text = description
        // Hiding btnYes leaves btnCancel, carrying the btnNo text, as the only action.
        binding.btnYes.isVisible = false
        binding.btnCancel.text = btnNo
        // listener is lateinit, so it must be set before this tap or accessing it throws.
        binding.btnCancel.setOnClickListener {
            listener.onClose()
        }
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

    interface OnClickListener {
        fun onClose()
    }
}
