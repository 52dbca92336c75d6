/*
 * A bottom sheet asks the user a yes-or-no question, with an avatar image above the text.
 * newInstance packs the texts, flags, image URL and name into the fragment arguments. onCreateView
 * copies them into fields, and onViewCreated pushes them into the inflated views and wires both
 * buttons to the caller's listener. The caller must assign listener before the user can tap a
 * button.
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

import mam.reader.ilibrary.databinding.DialogBottomSheetWithIconBinding

class BottomSheetWithIcon : BottomSheetDialogFragment() {

    /**
     * The delegate inflates the binding the first time it is read, and onCreateView returns its
     * root, so every later access reuses the same views.
     */
    private val binding: DialogBottomSheetWithIconBinding by viewBinding(CreateMethod.INFLATE)

    private var title: String = ""
    private var description: String = ""
    private var btnYes: String = ""
    private var btnNo: String = ""
    private var hiddenBadges: Boolean = false
    /**
     * Declared nullable, but onCreateView reads it with an empty-string default.
     */
    private var imgUrl: String? = ""
    private var name: String? = null
    /**
     * Both buttons call this, so it must be assigned after newInstance and before a tap; otherwise
     * the lambda throws UninitializedPropertyAccessException.
     */
    lateinit var listener: OnClickListener

    companion object {
        private enum class Extras {
            /**
             * Each entry's name is used as the bundle key, for example TITLE becomes the key
             * "TITLE", so writer and reader stay in step.
             */
            TITLE, DESCRIPTION, BTN_YES, BTN_NO, HIDDEN_BADGES, IMG_URL, NAME
        }

        fun newInstance(
            title: String,
            description: String,
            btnYes: String,
            btnNo: String,
            hiddenBadges: Boolean,
            imgUrl: String?,
            name: String?
        ): BottomSheetWithIcon {
            val bottomSheetDialogFragment = BottomSheetWithIcon()
            val bundle = Bundle()
            bundle.putString(Extras.TITLE.name, title)
            bundle.putString(Extras.DESCRIPTION.name, description)
            bundle.putString(Extras.BTN_YES.name, btnYes)
            bundle.putString(Extras.BTN_NO.name, btnNo)
            bundle.putBoolean(Extras.HIDDEN_BADGES.name, hiddenBadges)
            bundle.putString(Extras.IMG_URL.name, imgUrl)
            bundle.putString(Extras.NAME.name, name)
            // The values travel as arguments rather than constructor parameters, so they are still
            // there when the system recreates the fragment with its no-argument constructor.
            bottomSheetDialogFragment.arguments = bundle
            return bottomSheetDialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Bundle.getString with a default returns "" for a missing or null entry, so these fields
        // never hold null after this point.
        title = requireArguments().getString(Extras.TITLE.name, "")
        description = requireArguments().getString(Extras.DESCRIPTION.name, "")
        btnYes = requireArguments().getString(Extras.BTN_YES.name, "")
        btnNo = requireArguments().getString(Extras.BTN_NO.name, "")
        hiddenBadges = requireArguments().getBoolean(Extras.HIDDEN_BADGES.name)
        imgUrl = requireArguments().getString(Extras.IMG_URL.name, "")
        name = requireArguments().getString(Extras.NAME.name, "")

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and taps outside do not close the sheet, and the buttons only call the
        // listener, so closing is left to the listener.
        isCancelable = false

        with(binding) {
            tvTitle.text = title
            tvDescription.text = description
            // Inside with(binding), btnYes means the button view, so the qualifier is needed to
            // reach the label string field.
            btnYes.text = this@BottomSheetWithIcon.btnYes
            btnCancel.text = btnNo

            btnYes.setOnClickListener { listener.onYes() }
            btnCancel.setOnClickListener { listener.onCancel() }

            // The name is passed to loadAvatar as well, and a null URL draws a letter tile from
            // the name instead.
            imgUrl?.let {
                it.loadAvatar(dialogAvatar, name)
            } ?: run {
                dialogAvatar.setImageBitmap(LetterTile.getInstance().getLetterTile(name))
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
