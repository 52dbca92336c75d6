/*
 * A non-cancelable bottom sheet shows a title, a description, one or two buttons and a logo image,
 * all taken from fragment arguments. newInstance stores the values under fixed string keys, and
 * onCreateView reads them back into fields. onViewCreated binds them to the views, hides the
 * confirm button when it has no label, and sends clicks to the listener the caller assigns.
 */
package mam.reader.ilibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.LetterTile
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mam.reader.ilibrary.databinding.DialogBottomSheetWithLogoBinding

class BottomSheetWithLogo : BottomSheetDialogFragment() {

    private val binding: DialogBottomSheetWithLogoBinding by viewBinding(CreateMethod.INFLATE)

    private var title: String = ""
    private var description: String = ""
    private var btnYesTitle: String? = null
    private var btnNoTitle: String = ""
    private var imgUrl: String? = null
    private var name: String? = null
    /**
     * The caller must assign this before the first button tap, or the click lambdas throw on the
     * uninitialized property.
     */
    lateinit var listener: OnClickListener

    companion object {
        fun newInstance(
            title: String,
            description: String,
            btnYesTitle: String?,
            btnNoTitle: String?,
            imgUrl: String?,
            name: String?
        ): BottomSheetWithLogo {
            val newInstance = BottomSheetWithLogo()
            val bundle = Bundle()
            // These key strings must match the ones read in onCreateView exactly; a mismatch
            // silently yields the "" default.
            bundle.putString("extra_title", title)
            bundle.putString("extra_description", description)
            bundle.putString("extra_yes", btnYesTitle)
            bundle.putString("extra_no", btnNoTitle)
            bundle.putString("extra_imgurl", imgUrl)
            bundle.putString("extra_name", name)

            newInstance.arguments = bundle

            return newInstance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = requireArguments().getString("extra_title", "")
        description = requireArguments().getString("extra_description", "")
        // A null or missing "extra_yes" comes back as "", so the check below sees an empty label
        // in either case.
        btnYesTitle = requireArguments().getString("extra_yes", "")
        btnNoTitle = requireArguments().getString("extra_no", "")
        imgUrl = requireArguments().getString("extra_imgurl", "")
        name = requireArguments().getString("extra_name", "")

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With cancel disabled, only the listener's callbacks can close the sheet.
        isCancelable = false

        with(binding) {
            tvTitle.text = title
            tvDescription.text = description
            btnYes.text = btnYesTitle
            btnCancel.text = btnNoTitle

            // Example: newInstance(title, desc, null, "Close", url, name) stores null, reads back
            // "", and the confirm button is set to GONE, leaving only Close visible.
            if (btnYesTitle.isNullOrEmpty()) {
                btnYes.visibility = View.GONE
            }

            btnYes.setOnClickListener { listener.onYes() }
            btnCancel.setOnClickListener { listener.onCancel() }

            // A non-null URL loads the image with the name also passed in, and a null URL draws a
            // letter tile from the name.
            imgUrl?.let {
                it.loadAvatar(dialogEpustakaLogo, name)
            } ?: run {
                dialogEpustakaLogo.setImageBitmap(LetterTile.getInstance().getLetterTile(name))
            }
        }
    }

    override fun onDestroy() {
        reclaimMemory()

        super.onDestroy()
    }

    interface OnClickListener {
        fun onCancel()
        fun onYes()
    }
}
