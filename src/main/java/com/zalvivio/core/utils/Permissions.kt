/*
 * Checks a permission against a given activity; unlike MocoHelpers, each caller builds its own
 * instance.
 */
package com.zalvivio.core.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks of a screen.
 */
class Permissions {

    fun isPermissionGranted(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
