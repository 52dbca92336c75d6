package com.zalvivio.core.utils

import java.io.File

/**
 * Creates and clears the app's folders (Constant).
 */
class FileUtils private constructor() {

    /** Creates the book and temporary folders of the app named appName. */
    fun createDirectories(appName: String) {
        Constant.bookDirectory(appName).mkdirs()
        Constant.tempFolder(appName).mkdirs()
    }

    /** Deletes fileName from the book folder of the app named appName. */
    fun deleteJunkFileFromDirectory(fileName: String, appName: String) {
        deleteFileOrDirectory(File(Constant.bookDirectory(appName), fileName))
    }

    /** Deletes file, or a folder with everything in it. */
    fun deleteFileOrDirectory(file: File) {
        file.deleteRecursively()
    }

    companion object {
        private val instance = FileUtils()

        fun getInstance(): FileUtils = instance
    }
}
