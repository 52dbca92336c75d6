/*
 * Fills the welcome layout through chained setters that each return the same dialog, so a caller
 * can configure and show it in one expression. Every setter finds its view in content that the
 * base class already inflated at construction.
 */
package mam.reader.ilibrary.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalvivio.core.utils.loadImage
import mam.reader.ismspohuwato.R

/**
 * The welcome shown once after signing in: a picture (the school's logo), a greeting's title and
 * message, and a button whose click goes to setPositiveButtonClick's listener.
 */
class WelcomeDialog(context: Activity) : DialogBuilderCustom<WelcomeDialog>(context) {

    /** Hears the button: [which] is DialogInterface.BUTTON_POSITIVE. */
    interface OnDialogClick {
        fun onClick(dialog: Dialog, which: Int)
    }

    override fun getLayout(): Int = R.layout.dialog_welcome

    fun setPositiveButtonText(text: String): WelcomeDialog = apply {
        findView<Button>(R.id.btn_welcome_positive).text = text
    }

    fun setDialogBodyBackground(imageUrl: String?): WelcomeDialog = apply {
        // The placeholder drawable is passed along with the URL, which may be null.
        loadImage(imageUrl, findView<ImageView>(R.id.iv_welcome_background), R.drawable.ic_moco_placeholder_news)
    }

    fun setDialogTitle(title: String?): WelcomeDialog = apply { showText(R.id.tv_welcome_title, title) }

    fun setDialogMessage(message: String?): WelcomeDialog = apply { showText(R.id.tv_welcome_message, message) }

    fun setPositiveButtonClick(listener: OnDialogClick): WelcomeDialog = apply {
        findView<Button>(R.id.btn_welcome_positive).setOnClickListener {
            // The click only forwards the base dialog to the listener and does not dismiss it, so
            // the dialog stays open until the listener calls dismiss or hide.
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
    }

    private fun showText(id: Int, text: String?) {
        findView<TextView>(id).apply {
            this.text = text
            // A null or empty text collapses the view. For example, setDialogMessage(null) removes
            // the message row entirely rather than leaving a blank gap.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
