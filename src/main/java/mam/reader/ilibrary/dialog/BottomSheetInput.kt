/*
 * Shows a bottom sheet where the user types a comment, optionally prefilled, and hands the text
 * back to a listener together with an integer tag. newInstance stores the text and tag in the
 * arguments, onCreateView copies them into fields, and onViewCreated fills the field, keeps the
 * keyboard visible and wires the send button. Empty input shows an error instead of calling
 * onSend, and onDestroyView tells the listener the sheet is going away.
 */
package mam.reader.ilibrary.dialog

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mam.reader.ilibrary.databinding.DialogBottomSheetInputBinding
import mam.reader.ismspohuwato.R

@Suppress("unused")
class BottomSheetInput : BottomSheetDialogFragment() {

    /**
     * Must be assigned before the send button is tapped; an unset lateinit throws there. It is
     * not kept in the arguments, so a recreated dialog needs it set again.
     */
    lateinit var listener: OnClickListener

    private val binding: DialogBottomSheetInputBinding by viewBinding(CreateMethod.INFLATE)

    private var mText = ""
    /**
     * Holds -1 only until onCreateView reads the arguments; the value is never interpreted here
     * and is passed back unchanged through onSend.
     */
    private var mLoadFrom: Int = -1

    companion object {
        /**
         * This is the only place the arguments are set; onCreateView calls requireArguments, which
         * throws if the fragment was built with the bare constructor.
         */
        fun newInstance(text: String, loadFrom: Int) : BottomSheetInput{
            val dialog = BottomSheetInput()
            val b = Bundle()
            b.putString("extra-text", text)
            b.putInt("extra-load-from", loadFrom)
            dialog.arguments = b
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = requireArguments()
        mText = b.getString("extra-text", "")
        // Bundle.getInt without a default returns 0 when the key is absent.
        mLoadFrom = b.getInt("extra-load-from")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mText.isNotEmpty()) {
            binding.etComment.setText(mText)
        }
        binding.etComment.requestFocus()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // WindowInsets.Type.ime and getInsets(int) exist only from API 30, so older devices get no
        // keyboard padding here.
        if (Build.VERSION.SDK_INT >= 30) {
            // Lift the sheet above the soft keyboard
            binding.root.setOnApplyWindowInsetsListener { v, insets ->
                val imeInset = insets.getInsets(WindowInsets.Type.ime())
                // A 700 px keyboard gives 700 px of bottom padding, and 0 once it closes; the
                // insets are returned unconsumed so child views still receive them.
                v.setPadding(0, 0, 0, imeInset.bottom)
                insets
            }
        }

        binding.btnSend.setOnClickListener {
            // Only an exactly empty string is rejected, so whitespace-only input such as "  " is
            // still sent.
            if (binding.etComment.text.toString().isEmpty()) {
                binding.etComment.error = getString(R.string.message_data_is_empty)
            } else {
                listener.onSend(binding.etComment.text.toString(), mLoadFrom)
            }

        }

    }


    override fun onDestroyView() {
        // Runs before super, while the binding is still valid; a dialog recreated without a
        // listener reports nothing.
        if (::listener.isInitialized) listener.onDialogDestroy()
        super.onDestroyView()
    }

    interface OnClickListener {
        fun onSend(comment: String, loadFrom: Int)
        fun onDialogDestroy()
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

}
