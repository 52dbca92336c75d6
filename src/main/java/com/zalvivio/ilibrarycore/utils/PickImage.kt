package com.zalvivio.ilibrarycore.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Reads what an image picker handed back to [activity]'s result launcher.
 */
class PickImage(private val activity: Activity) {

    /** The picked image's address, or null when the result carries none. */
    fun getPickImageResultUri(data: Intent?): Uri? = data?.data
}
