package com.zalvivio.core.utils

import com.zalvivio.core.app.MocoApp
import java.io.File

/** The largest file the app uploads: 5 MB. */
private const val MAX_UPLOAD_BYTES = 5L * 1024 * 1024

/** Whether file is small enough to upload (5 MB at most). */
fun fileSizeAllowed(file: File): Boolean = file.length() <= MAX_UPLOAD_BYTES

@JvmName("fileSizeAllowedOnFile")
fun File.fileSizeAllowed(): Boolean = fileSizeAllowed(this)

/** Keeps json in the app's private file fileName, replacing what it held. */
fun storeFileJson(fileName: String, json: String) {
    File(MocoApp.getAppContext().filesDir, fileName).writeText(json)
}

/** The text stored by storeFileJson under fileName, or null if there is none. */
fun getJsonFile(fileName: String): String? {
    val file = File(MocoApp.getAppContext().filesDir, fileName)
    return if (file.exists()) file.readText() else null
}
