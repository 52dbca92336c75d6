package com.zalvivio.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.zalvivio.core.R

fun toast(context: Context, message: String?) {
    Toast.makeText(context, message.orEmpty(), Toast.LENGTH_SHORT).show()
}

@JvmName("toastOnContext")
fun Context.toast(message: String?) = toast(this, message)

fun log(tag: String, message: String?) {
    Log.d(tag, message.orEmpty())
}

@JvmName("logOnString")
fun String.log(message: String?) = log(this, message)

/** A short Snackbar with message on view (usually the activity's content view). */
fun snackBar(activity: Activity, view: View, message: String?) {
    Snackbar.make(view, message.orEmpty(), Snackbar.LENGTH_SHORT).show()
}

@JvmName("snackBarOnActivity")
fun Activity.snackBar(view: View, message: String?) = snackBar(this, view, message)

/**
 * A Snackbar, not yet shown, for the caller to give an action: it lasts duration and its action
 * is drawn in the colour resource actionColor.
 */
fun snackBarWithAction(
    activity: Activity,
    view: View,
    message: String?,
    duration: Int,
    actionColor: Int
): Snackbar = Snackbar.make(view, message.orEmpty(), duration)
    .setActionTextColor(ContextCompat.getColor(activity, actionColor))

/**
 * Shows the menu resource menu as a popup on menuView, without the items whose ids are in
 * listMenuRemove, and hands the chosen item to onItemClick.
 */
fun setPopupMenu(
    activity: Activity,
    menuView: View,
    menu: Int,
    listMenuRemove: List<Int> = emptyList(),
    onItemClick: (MenuItem) -> Unit
) {
    val popup = PopupMenu(activity, menuView)
    popup.menuInflater.inflate(menu, popup.menu)
    listMenuRemove.forEach { popup.menu.removeItem(it) }
    popup.setOnMenuItemClickListener {
        onItemClick(it)
        true
    }
    popup.show()
}

@JvmName("setPopupMenuOnActivity")
fun Activity.setPopupMenu(
    menuView: View,
    menu: Int,
    listMenuRemove: List<Int> = emptyList(),
    onItemClick: (MenuItem) -> Unit
) = setPopupMenu(this, menuView, menu, listMenuRemove, onItemClick)

/** Offers text (a link or a message) to the apps that share text, with title as its subject. */
fun shareLinkOrText(activity: Activity, text: String?, title: String?) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    activity.startActivity(
        Intent.createChooser(intent, activity.getString(R.string.core_share_via))
    )
}

@JvmName("shareLinkOrTextOnActivity")
fun Activity.shareLinkOrText(text: String?, title: String?) = shareLinkOrText(this, text, title)

/** The application's label, which also names its folders on the device. */
fun getApplicationName(context: Context): String =
    context.applicationInfo.loadLabel(context.packageManager).toString()

@JvmName("getApplicationNameOnContext")
fun Context.getApplicationName(): String = getApplicationName(this)

/** Keeps the soft keyboard closed when the screen opens. */
fun hiddenKeyboardInFirst(window: Window) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}

/** Fades view in if it is hidden, out if it is shown. */
fun transitionFade(root: ViewGroup, view: View) {
    TransitionManager.beginDelayedTransition(root, Fade())
    view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/** The theme's action bar height in pixels. */
val Context.actionBarSize: Int
    get() {
        val value = TypedValue()
        if (!theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) return 0
        return TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
    }

/**
 * Rounds the corners of the image by radius pixels: all corners (corners 1) or the top ones only
 * (corners 2).
 */
fun ImageView.setRoundedOnImageView(radius: Float, corners: Int) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The top corners alone: the rounded bottom is pushed out of the view.
            val bottom = if (corners == 2) view.height + radius.toInt() else view.height
            outline.setRoundRect(0, 0, view.width, bottom, radius)
        }
    }
    clipToOutline = true
}

/**
 * Sizes the book cover image to a third of the screen width less margin pixels on each side, at
 * the 2:3 proportion of a book.
 */
fun setBookCoverSize(activity: Activity, image: ImageView, margin: Int) {
    val width = (activity.resources.displayMetrics.widthPixels - 2 * margin) / 3
    image.layoutParams = image.layoutParams.apply {
        this.width = width
        height = width * 3 / 2
    }
}

/** Asks the runtime to free the memory of a screen's released views and images. */
fun reclaimMemory() {
    Runtime.getRuntime().gc()
}

/** The show/hide password button of a password field, if it has one. */
fun findTogglePasswordButton(layout: TextInputLayout): View? =
    layout.findViewById(com.google.android.material.R.id.text_input_end_icon)

@JvmName("findTogglePasswordButtonOnTextInputLayout")
fun TextInputLayout.findTogglePasswordButton(): View? = findTogglePasswordButton(this)

/**
 * Shows how strong password is in label and bar: weak (Lemah) under 7 characters; else one point
 * each for 8 or more characters, upper and lower case letters, a digit and another sign, and
 * 0 to 1 points are weak, 2 or 3 medium (Sedang), 4 strong (Kuat). An empty password clears both.
 */
fun updatePasswordStrengthView(
    context: Context,
    password: String,
    label: TextView,
    bar: ProgressBar
) {
    val points = listOf(
        password.length >= 8,
        password.any { it.isUpperCase() } && password.any { it.isLowerCase() },
        password.any { it.isDigit() },
        password.any { !it.isLetterOrDigit() }
    ).count { it }
    val level = when {
        password.isEmpty() -> 0
        password.length < 7 || points <= 1 -> 1
        points <= 3 -> 2
        else -> 3
    }
    val (text, color) = when (level) {
        0 -> Pair(null, android.R.color.transparent)
        1 -> Pair(R.string.core_password_weak, android.R.color.holo_red_dark)
        2 -> Pair(R.string.core_password_medium, android.R.color.holo_orange_dark)
        else -> Pair(R.string.core_password_strong, android.R.color.holo_green_dark)
    }
    label.text = text?.let { context.getString(it) } ?: ""
    label.setTextColor(ContextCompat.getColor(context, color))
    bar.max = 3
    bar.progress = level
    bar.progressTintList = ContextCompat.getColorStateList(context, color)
}

@JvmName("updatePasswordStrengthViewOnContext")
fun Context.updatePasswordStrengthView(password: String, label: TextView, bar: ProgressBar) =
    updatePasswordStrengthView(this, password, label, bar)
