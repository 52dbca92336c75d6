/*
 * Applies a chosen Typeface to spanned text for both drawing and measuring, faking any bold or
 * italic the previous typeface had that the new one lacks.
 */
package com.android.amplayer.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val newType: Typeface) : TypefaceSpan(null as String?) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }
    companion object {
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            val old: Typeface? = paint.typeface
            // A paint with no typeface counts as style 0, so nothing is faked.
            val oldStyle = old?.style ?: 0
            // Styles the old typeface had but the new one lacks are faked on the paint
            val fake = oldStyle and tf.style.inv()
            // Example: old BOLD_ITALIC (3) and new NORMAL (0) give fake 3, so both fake bold and a
            // -0.25 skew are applied.
            if (fake and Typeface.BOLD != 0) {
                paint.setFakeBoldText(true)
            }
            if (fake and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }
            paint.typeface = tf

        }
    }

}
