package com.zalvivio.core.utils

import com.zalvivio.core.app.MocoApp
import java.io.File

/**
 * The app's folders on the device, under its own external files folder (its private files
 * folder when there is no external storage), in a folder named after the app.
 */
object Constant {

    private fun appFolder(appName: String): File =
        File(MocoApp.getAppContext().getExternalFilesDir(null) ?: MocoApp.getAppContext().filesDir, appName)

    /** Where downloaded books are kept. */
    fun bookDirectory(appName: String): File = File(appFolder(appName), "books")

    /** Where downloaded files (a training's attachments) are kept. */
    fun fileDirectory(appName: String): File = File(appFolder(appName), "files")

    /** Where downloads are unpacked before they are kept. */
    fun tempFolder(appName: String): File = File(appFolder(appName), "temp")
}
