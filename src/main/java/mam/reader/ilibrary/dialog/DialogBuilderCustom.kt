/*
 * Wraps a framework Dialog with no title and a transparent window. Subclasses supply the layout
 * and extra setters, and the self-typed parameter lets the base setters chain back into them.
 */
package mam.reader.ilibrary.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/**
 * A plain dialog showing the layout the subclass gives (getLayout); [T] is the subclass, returned
 * by the chained calls.
 */
abstract class DialogBuilderCustom<T : DialogBuilderCustom<T>>(context: Context) {

    /**
     * The dialog is built in the base class's initializer, so the abstract getLayout() runs before
     * any subclass field is set. An override must return a constant and read no subclass state.
     */
    protected val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayout())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun getLayout(): Int

    @Suppress("UNCHECKED_CAST")
    fun setCancelable(cancelable: Boolean): T {
        dialog.setCancelable(cancelable)
        return this as T
    }

    fun <V : View> findView(id: Int): V = dialog.findViewById(id)

    @Suppress("UNCHECKED_CAST")
    fun show(): T {
        dialog.show()
        return this as T
    }

    fun hide() {
        dialog.dismiss()
    }
}
