/*
 * Shows a confirmation bottom sheet whose title, description and two button labels travel as
 * fragment arguments. newInstance packs the four strings into a Bundle, and onCreateView reads
 * them into fields. onViewCreated then puts the text into the views and sends each button tap to
 * listener.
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

class BottomSheetConfirm : BottomSheetDialogFragment() {
    /**
     * CreateMethod.INFLATE has the delegate inflate the layout itself, so onCreateView returns
     * binding.root without using the inflater it is given.
     */
    private val binding: DialogBottomSheetBinding by viewBinding(CreateMethod.INFLATE)
    private var title: String? = null
    private var description: String? = null
    private var btnYesLabel: String? = null
    private var btnClose: String? = null
    /**
     * The host must assign this before a button is tapped. It is not kept in the arguments, so
     * after the fragment is recreated it stays unset until assigned again.
     */
    lateinit var listener: OnClickListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // requireArguments throws if the fragment has no arguments, as when it was built without
        // newInstance. A missing key reads as null, which leaves that text empty.
        requireArguments().run {
            title = getString(EXTRA_TITLE)
            description = getString(EXTRA_DESCRIPTION)
            btnYesLabel = getString(EXTRA_YES)
            btnClose = getString(EXTRA_CLOSE)
        }
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and taps outside the sheet do not close it, and neither button closes it
        // here, so closing is left to the listener.
        isCancelable = false
        with(binding) {
            tvTitle.text = title
            tvDescription.text = description
            btnYes.text = btnYesLabel
            btnCancel.text = btnClose
            btnYes.setOnClickListener { listener.onYes() }
            btnCancel.setOnClickListener { listener.onCancel() }
        }
    }

    override fun onDestroy() {
        reclaimMemory()
        super.onDestroy()
    }

    interface OnClickListener {
        fun onYes()

        fun onCancel()
    }

    companion object {
        /**
         * The strings go into arguments rather than fields so they outlive recreation of the
         * fragment.
         */
        fun newInstance(
            title: String,
            description: String,
            btnYes: String,
            btnClose: String,
        ): BottomSheetConfirm {
            return BottomSheetConfirm().apply {
                arguments =
                    Bundle().apply {
                        putString(EXTRA_TITLE, title)
                        putString(EXTRA_DESCRIPTION, description)
                        putString(EXTRA_YES, btnYes)
                        putString(EXTRA_CLOSE, btnClose)
                    }
            }
        }
    }
}

/**
 * These keys are private to the file, so only newInstance writes them and only onCreateView reads
 * them.
 */
private const val EXTRA_TITLE = "extra_title"
private const val EXTRA_DESCRIPTION = "extra_description"
private const val EXTRA_YES = "extra_yes"
private const val EXTRA_CLOSE = "extra_close"
