/*
 * One shared instance, reached through getInstance, checks a runtime permission against the
 * application context, so the caller needs no activity.
 */
package com.zalvivio.core.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.zalvivio.core.app.MocoApp

/**
 * Checks made without a screen at hand, on the application.
 */
class MocoHelpers private constructor() {

    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(MocoApp.getAppContext(), permission) ==
            PackageManager.PERMISSION_GRANTED

    companion object {
        private val instance = MocoHelpers()

        fun getInstance(): MocoHelpers = instance
    }
}
