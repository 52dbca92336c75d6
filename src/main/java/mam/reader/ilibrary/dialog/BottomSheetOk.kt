/*
 * Shows a one-button notice bottom sheet whose title, description and button label come from the
 * arguments. newInstance writes the three strings under the Extras names, onCreateView reads them
 * into fields, and onViewCreated copies them into the views. Tapping the button only calls
 * listener.onYes; the sheet does not dismiss itself, so the listener must do that, and it must be
 * assigned before the tap.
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

import mam.reader.ilibrary.databinding.DialogBottomSheetOkBinding

@Suppress("unused")
class BottomSheetOk : BottomSheetDialogFragment() {

    lateinit var listener: OnClickListener

    private val binding: DialogBottomSheetOkBinding by viewBinding(CreateMethod.INFLATE)

    private var title: String = ""
    private var description: String = ""
    private var btnYesText: String = ""

    companion object {

        /**
         * The enum names serve as the bundle keys, so newInstance and onCreateView always use the
         * same strings.
         */
        private enum class Extras {
            TITLE, DESCRIPTION, BTN_YES
        }

        fun newInstance(title: String, description: String, btnYes: String): BottomSheetOk {
            val fragment = BottomSheetOk()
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
        // A missing key yields an empty string, so the view shows blank text instead of failing.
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
