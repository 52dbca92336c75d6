/*
 * Shows an information bottom sheet with a title, a description and a single close button, reusing
 * the two-button layout with the confirm button hidden. Like the other sheets, it cannot be
 * dismissed by back press or outside taps. Only the close button reaches the listener.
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

import mam.reader.ilibrary.databinding.DialogBottomSheetBinding

class BottomSheetInfo : BottomSheetDialogFragment() {

    /**
     * This must be assigned before the close button is tapped, or the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener : OnClickListener
    private val binding : DialogBottomSheetBinding by viewBinding(CreateMethod.INFLATE)
    private var title = ""
    private var description = ""
    private var btnClose = ""

    companion object{
        fun newInstance(
            title: String,
            description: String,
            btnCloseLabel: String
        ): BottomSheetInfo {
            return BottomSheetInfo().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones read in onCreateView, and missing ones fall
                    // back to empty strings there.
                    putString("extra-title", title)
                    putString("extra-description", description)
                    putString("extra-close", btnCloseLabel)
                }
            }
        }
    }

    interface OnClickListener{
        fun onCancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        title = requireArguments().getString("extra-title", "")
        description = requireArguments().getString("extra-description", "")
        btnClose = requireArguments().getString("extra-close", "")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        binding.apply {
            tvTitle.text = title
            tvDescription.text = description
            btnCancel.text = btnClose
            // GONE removes the confirm button from layout entirely instead of leaving an empty
            // space.
            btnYes.visibility = View.GONE
            btnCancel.setOnClickListener{
                // The sheet does not dismiss itself, so the listener is expected to close it.
                listener.onCancel()
            }
        }
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }
}
