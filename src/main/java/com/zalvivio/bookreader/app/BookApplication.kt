package com.zalvivio.bookreader.app

/**
 * The reader's settings: the keys of its preferences in the app's default SharedPreferences.
 */
object BookApplication {
    /** The reading theme: one of the Theme_* strings (R.string.Theme_Light...). */
    const val PREFERENCE_THEME = "bookreader_theme"

    /** The text size, in sp. */
    const val PREFERENCE_FONTSIZE = "bookreader_fontsize"

    /** The line spacing, as a multiple of the line height. */
    const val PREFERENCE_SPACING = "bookreader_spacing"
}
