/*
 * Shows a one-button bottom sheet with the same flow as BottomSheetOk but its own layout.
 * newInstance stores the title, description and button label under the Extras names, onCreateView
 * reads them back into fields, and onViewCreated puts them into the views. Tapping the button
 * calls listener.onYes and nothing else, so dismissing the sheet is up to the listener, which must
 * be assigned before the tap.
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

import mam.reader.ilibrary.databinding.DialogBottomOutOfDlsSignalBinding

@Suppress("unused")
class BottomSheetOutOfDLSSignal: BottomSheetDialogFragment() {


    /**
     * It is not kept in the arguments, so a recreated dialog needs it assigned again; an unset
     * lateinit throws on the button tap.
     */
    lateinit var listener: OnClickListener
    private val binding: DialogBottomOutOfDlsSignalBinding by viewBinding(CreateMethod.INFLATE)

    private var title: String = ""
    private var description: String = ""
    private var btnYesText: String = ""

    companion object {
        private enum class Extras {
            TITLE, DESCRIPTION, BTN_YES
        }
        fun newInstance(title: String, description: String, btnYes: String): BottomSheetOutOfDLSSignal {
            val fragment = BottomSheetOutOfDLSSignal()
            val b = Bundle()
            b.putString(Extras.TITLE.name, title)
            b.putString(Extras.DESCRIPTION.name, description)
            b.putString(Extras.BTN_YES.name, btnYes)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val extras = requireArguments()
        // Each missing key falls back to an empty string.
        title = extras.getString(Extras.TITLE.name, "")
        description = extras.getString(Extras.DESCRIPTION.name, "")
        btnYesText = extras.getString(Extras.BTN_YES.name, "")
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            tvTitle.text = title
            tvDescription.text = description
            btnYes.text = btnYesText
            btnYes.setOnClickListener {
                listener.onYes()
            }
        }
    }

    interface OnClickListener {
        fun onYes()
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

}
