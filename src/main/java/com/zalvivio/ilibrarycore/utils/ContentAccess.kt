/*
 * Opens a downloaded zip archive, extracts it to a per-app temp folder and moves the resulting
 * book file into the app's private files directory, returning that path. When the archive is
 * encrypted, its password is the SHA-512 or SHA-1 hex of the given password, computed by AESCrypt.
 * PDF or .moco content is taken straight from the extraction, while EPUB content is zipped again
 * and renamed to .epub first. Any failure deletes the temp folder, the archive in use, the output
 * and the source download, then returns null. isAlreadyDownloaded matches stored book names
 * against the saved email.
 */
package com.zalvivio.ilibrarycore.utils

import android.content.Context
import android.util.Log

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.Constant
import com.zalvivio.core.utils.FileUtils
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.channels.FileChannel

class ContentAccess {

    fun openDRMContent(localFile: File?,
                       password: String,
                       fileType: String,
                       appName: String,
                       singlePDFMode: Boolean): String? {
        // Takes the last path segment, e.g. /dl/book.zip gives book.zip.
        val fileName = localFile?.absolutePath?.let { it.substring(it.lastIndexOf("/") + 1) }
        var extractFolder: File? = null
        var outputFile: File? = null
        var zipFile: ZipFile? = null

        try {
            zipFile = ZipFile(localFile)
            if (zipFile.isEncrypted) {
                val hashedPassword = if (singlePDFMode) {
                    AESCrypt.SHA512(password)
                } else {
                    AESCrypt.SHA1(password)
                }
                zipFile.setPassword(hashedPassword?.toCharArray())
            }


            val outputFolder = Constant.tempFolder(appName)
            // Drops the last extension, so book.zip extracts into temp/book; a name with no dot
            // makes substring throw, which the catch below handles.
            val objectFolderName = fileName!!.substring(0, fileName.lastIndexOf("."))

            extractFolder = File(outputFolder, objectFolderName)
            extractFolder.mkdirs()
            zipFile.extractAll(extractFolder.absolutePath)

            if (fileType != "epub") {
                // Takes the first .pdf or .moco entry in list() order; if none matches, outputFile
                // stays null and the !! in moveToInternalMemory throws into the cleanup path.
                val array = extractFolder.list()!!
                for (s in array) {
                    if (s.endsWith(".pdf")) {
                        outputFile = File(extractFolder, s)
                        zipFile = null
                        break
                    } else if (s.endsWith(".moco")) {
                        outputFile = File(extractFolder, s)
                        zipFile = null
                        break
                    }
                }
            } else {
                // The book content may be nested under files/uploads/<dir>/<dir>
                var contentFolder: File = extractFolder
                var exFile = File(extractFolder, "files")
                if (exFile.exists()) {
                    exFile = File(exFile, "uploads")
                    // Descends into the first entry of uploads, then the first entry below it; an
                    // empty folder makes the index throw.
                    exFile = File(exFile, exFile.list()[0])
                    exFile = File(exFile, exFile.list()[0])
                    contentFolder = exFile
                }

                // Builds a new archive at temp/<fileName>, e.g. temp/book.zip, from the content
                // folder; with the root folder excluded, the folder's children sit at the archive
                // root.
                zipFile = ZipFile(File(Constant.tempFolder(appName), fileName))
                val parameters = ZipParameters().apply {
                    isIncludeRootFolder = false
                    compressionLevel = CompressionLevel.NORMAL
                }
                zipFile!!.addFolder(contentFolder, parameters)
                val epubFilename = fileName.replace(".zip", ".epub")

                val outFolder = Constant.tempFolder(appName)
                outputFile = File(outFolder, epubFilename)

                // Renames the archive to .epub in the temp folder, e.g. temp/book.epub, after
                // which the extraction folder is no longer needed.
                zipFile.file.renameTo(outputFile)
                FileUtils.getInstance().deleteFileOrDirectory(extractFolder)
            }

            return moveToInternalMemory(outputFile, MocoApp.appContext)
        } catch (e: Exception) {
            if (extractFolder != null) {
                Log.d("EXTRACT_FILE", if (extractFolder.exists()) "EXIST" else "NOT EXIST")
            }
            if (extractFolder != null && extractFolder.exists())
                FileUtils.getInstance().deleteFileOrDirectory(extractFolder)
            // zipFile points at whichever archive was last opened or built, so this removes either
            // the source or the partly built EPUB zip.
            if (zipFile != null && zipFile.file != null && zipFile.file.exists()) {
                FileUtils.getInstance().deleteFileOrDirectory(zipFile.file)
            }
            if (outputFile != null && outputFile.exists())
                FileUtils.getInstance().deleteFileOrDirectory(outputFile)
            if (localFile != null && localFile.exists()) {
                FileUtils.getInstance().deleteFileOrDirectory(localFile)
            }
            e.printStackTrace()
        }
        return null
    }

    private fun moveToInternalMemory(fileToMove: File?, context: Context): String? {
        // Hides the file with a leading dot: temp/book.epub becomes filesDir/.book.epub, and a
        // name already starting with a dot is kept.
        var fileName = fileToMove!!.absolutePath.substring(fileToMove.absolutePath.lastIndexOf("/") + 1)
        fileName = if (fileName.startsWith(".")) fileName else ".$fileName"
        val destFile = File(context.filesDir, fileName)
        // check file already in folder
        if (destFile.exists()) {
            FileUtils.getInstance().deleteFileOrDirectory(fileToMove)
            return destFile.absolutePath
        }

        var inputStream: FileInputStream? = null
        var out: FileChannel? = null
        var inputChannel: FileChannel?
        try {
            inputStream = FileInputStream(fileToMove)
            inputChannel = inputStream.channel
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE).channel
            // Copies the whole input, from position 0 up to its size, into the private file.
            out!!.transferFrom(inputChannel, 0, inputChannel!!.size())
            inputStream.close()
            FileUtils.getInstance().deleteFileOrDirectory(fileToMove)
            return context.filesDir.absolutePath + "/" + fileName
        } catch (e: IOException) {
            e.printStackTrace()
            FileUtils.getInstance().deleteFileOrDirectory(fileToMove)
            destFile.delete()
            throw e
        } finally {
            inputStream?.close()
            out?.close()
        }
    }

    fun isAlreadyDownloaded(out: String, appName: String): Boolean {
        val prefManager = PreferenceManager.getInstance()
        val email = prefManager.getString("email", "")
        val d = Constant.bookDirectory(appName)
        val bookList = d.list() ?: return false
        if (bookList.isEmpty()) return false

        // return true if found, otherwise it returns false
        val name = "${email}_${out.substring(out.lastIndexOf("/") + 1)}"
        for (i in bookList.indices) {
            val book = bookList[i]
            if (book.contains(name)) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * The lazy holder creates one shared instance on first access; the public constructor
         * still allows others to be made.
         */
        val instance: ContentAccess by lazy { Instantiator.mInstance }
    }

    private object Instantiator {
        val mInstance = ContentAccess()
    }
}
