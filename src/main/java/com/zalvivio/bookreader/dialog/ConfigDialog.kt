/*
 * Builds a dialog whose buttons write a float or a theme string to the default SharedPreferences,
 * redraw the dialog's labels and then call onChanged. The companion functions read those keys with
 * their defaults (18 sp, 1.2, light), for the dialog and for other callers alike. Each step starts
 * from the stored value, so repeated taps move on from what was last saved.
 */
package com.zalvivio.bookreader.dialog

import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.app.BookApplication
import com.zalvivio.bookreader.databinding.DialogConfigBinding
import java.util.Locale

/**
 * The reading settings: text size, line spacing and theme (light, dark, sepia, night), kept in the
 * default preferences under BookApplication's keys; [onChanged] runs after each change.
 */
class ConfigDialog(private val context: Context, private val onChanged: () -> Unit) {

    /**
     * This is the same file the companion functions read, so their results match what the dialog
     * writes.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    fun show(): AlertDialog {
        val binding = DialogConfigBinding.inflate(LayoutInflater.from(context))
        binding.apply {
            // themes ties each swatch view to its theme's string resource, and marks ties that
            // resource to the view that marks it as chosen.
            val themes = mapOf(
                viewConfigCustomLn1 to R.string.Theme_Light,
                viewConfigCustomLn2 to R.string.Theme_Dark,
                viewConfigCustomLn3 to R.string.Theme_Sepia,
                viewConfigCustomLn4 to R.string.Theme_Night
            )
            val marks = mapOf(
                R.string.Theme_Light to viewConfigCustomIvWhiteActive,
                R.string.Theme_Dark to viewConfigCustomIvBlackActive,
                R.string.Theme_Sepia to viewConfigCustomIvSephiaActive,
                R.string.Theme_Night to viewConfigCustomIvNightActive
            )
            // refresh reads the stored values back rather than keeping its own copy, so the labels
            // always show what was saved.
            fun refresh() {
                viewConfigCustomTvFontSize.text = fontSize(context).toInt().toString()
                // Locale.ROOT keeps a dot as the decimal separator, so the label reads 1.2 rather
                // than 1,2.
                viewConfigTvKerning.text = String.format(Locale.ROOT, "%.1f", spacing(context))
                val theme = theme(context)
                marks.forEach { (name, mark) ->
                    mark.visibility = if (context.getString(name) == theme) View.VISIBLE else View.INVISIBLE
                }
            }
            // apply() updates the in-memory preferences at once, so refresh and onChanged already
            // see the new value.
            fun change(key: String, value: Float) {
                prefs.edit().putFloat(key, value).apply()
                refresh()
                onChanged()
            }
            viewConfigCustomIbFontBig.setOnClickListener {
                // Steps of 2 sp up to 40: from 38 a tap gives 40, and from 40 it writes 40 again.
                change(BookApplication.PREFERENCE_FONTSIZE, (fontSize(context) + 2).coerceAtMost(40f))
            }
            viewConfigCustomIbFontSmall.setOnClickListener {
                // Steps of 2 sp down to 10: from 12 a tap gives 10, and no further.
                change(BookApplication.PREFERENCE_FONTSIZE, (fontSize(context) - 2).coerceAtLeast(10f))
            }
            viewConfigCustomIbKerningBig.setOnClickListener {
                // Steps of 0.2 up to 2.4; lowering stops at 1.0.
                change(BookApplication.PREFERENCE_SPACING, (spacing(context) + 0.2f).coerceAtMost(2.4f))
            }
            viewConfigCustomIbKerningTight.setOnClickListener {
                change(BookApplication.PREFERENCE_SPACING, (spacing(context) - 0.2f).coerceAtLeast(1f))
            }
            themes.forEach { (swatch, name) ->
                swatch.setOnClickListener {
                    // The resolved string is stored, not the resource id, because theme() and
                    // colors() compare strings.
                    prefs.edit().putString(BookApplication.PREFERENCE_THEME, context.getString(name)).apply()
                    refresh()
                    onChanged()
                }
            }
            // This first refresh fills the labels and the chosen mark before the dialog appears.
            refresh()
        }
        // The dialog is shown here and returned, so the caller can dismiss it.
        return AlertDialog.Builder(context).setView(binding.root).show()
    }

    companion object {
        fun fontSize(context: Context): Float =
            PreferenceManager.getDefaultSharedPreferences(context).getFloat(BookApplication.PREFERENCE_FONTSIZE, 18f)

        fun spacing(context: Context): Float =
            PreferenceManager.getDefaultSharedPreferences(context).getFloat(BookApplication.PREFERENCE_SPACING, 1.2f)

        /**
         * With no stored theme, the light theme's string is returned.
         */
        fun theme(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BookApplication.PREFERENCE_THEME, null) ?: context.getString(R.string.Theme_Light)

        /** The text and background colours of the chosen theme. */
        fun colors(context: Context): Pair<Int, Int> = when (theme(context)) {
            // The stored name is matched against each theme's string, with text colour first and
            // background second; light and any unknown value fall to else.
            context.getString(R.string.Theme_Dark) -> Color.rgb(238, 238, 238) to Color.BLACK
            context.getString(R.string.Theme_Sepia) -> Color.rgb(91, 70, 54) to Color.rgb(244, 236, 216)
            context.getString(R.string.Theme_Night) -> Color.rgb(200, 208, 220) to Color.rgb(27, 35, 48)
            else -> Color.rgb(33, 33, 33) to Color.WHITE
        }
    }
}
