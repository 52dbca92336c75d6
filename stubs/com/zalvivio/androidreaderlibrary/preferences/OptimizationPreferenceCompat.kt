// Stand-in for the reader's widget library (com.zalvivio.androidreaderlibrary, a repackaged
// Android widget library that can't be had here): the one call the reader makes of it.
package com.zalvivio.androidreaderlibrary.preferences

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Whether an activity on the device answers an intent.
 */
object OptimizationPreferenceCompat {
    @JvmStatic
    fun isCallable(context: Context, intent: Intent): Boolean =
        context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
}
