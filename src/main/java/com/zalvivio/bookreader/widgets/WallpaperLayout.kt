package com.zalvivio.bookreader.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The frame of a generated book cover (cover_generate: the title and author over a background).
 */
class WallpaperLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
