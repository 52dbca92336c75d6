// Stand-in for the reader's widget library (com.zalvivio.androidreaderlibrary, a repackaged
// Android widget library that can't be had here).
package com.zalvivio.androidreaderlibrary.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view.
 */
class AdaptiveImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
