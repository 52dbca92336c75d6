// Stand-in for the reader's widget library (com.zalvivio.androidreaderlibrary, a repackaged
// Android widget library that can't be had here).
package com.zalvivio.androidreaderlibrary.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame around a text view.
 */
class TextMax @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
