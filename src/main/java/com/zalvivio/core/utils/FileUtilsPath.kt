package com.zalvivio.core.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

/**
 * Turns a picked content (a gallery or camera Uri) into a file the app can read and upload.
 */
object FileUtilsPath {

    /**
     * The file behind uri: the file itself for a file Uri, else a copy of the content in the
     * cache folder, named as the content is. Throws when there is no such content.
     */
    @JvmStatic
    fun from(context: Context?, uri: Uri?): File {
        if (context == null || uri == null) throw FileNotFoundException("No content to read")
        if (uri.scheme == "file") return File(uri.path!!)
        val file = File(context.cacheDir, File(displayName(context, uri)).name.takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "picked_file")
        val input = context.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException(uri.toString())
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    private fun displayName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0)
            }
        return uri.lastPathSegment?.substringAfterLast('/') ?: "picked_file"
    }
}
