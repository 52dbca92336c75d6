package com.zalvivio.ilibrarycore.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.Constant
import com.zalvivio.ilibrarycore.model.download.DownloadResponse
import com.zalvivio.ilibrarycore.model.download.OnProgressDownload
import isfaaghyth.app.notify.Notify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads a borrowed book's file into the app's book folder, under the name the book detail
 * screen looks for ([localFile]). Extras: out (the file's URL), id (the book), using_drm, ext (the
 * file type) and app_name. It reports on the Notify bus as DownloadResponse: type 2 "STARTED",
 * type 1 an OnProgressDownload each time the percent grows, then type 2 "COMPLETED" or "FAILED".
 * One download runs at a time; stopping the service cancels it and keeps no part of the file.
 */
class DownloadServicesBook : Service() {

    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("out")
        val appName = intent?.getStringExtra("app_name")
        if (job?.isActive == true) return START_NOT_STICKY
        if (url == null || appName == null) {
            Notify.send(DownloadResponse(2, "FAILED"))
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val dest = localFile(url, intent.getBooleanExtra("using_drm", false), intent.getStringExtra("ext"), appName)
        job = CoroutineScope(Dispatchers.IO).launch {
            Notify.send(DownloadResponse(2, "STARTED"))
            val done = downloadInto(url, dest, Constant.tempFolder(appName)) { percent ->
                Notify.send(DownloadResponse(1, OnProgressDownload(percent)))
            }
            Notify.send(DownloadResponse(2, if (done) "COMPLETED" else "FAILED"))
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }

    companion object {

        /**
         * Where the book at [url] is kept: "<email>_<file name>" in the book folder of [appName].
         * A DRM file's name ends at ".mdrm", saved as ".zip"; another without ".pdf" or ".epub"
         * in its name gets ".[ext]".
         */
        fun localFile(url: String, usingDrm: Boolean, ext: String?, appName: String): File {
            val name = if (usingDrm) {
                url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".mdrm") + 5).replace(".mdrm", ".zip")
            } else {
                url.substring(url.lastIndexOf("/") + 1).let {
                    if (it.contains(".pdf") || it.contains(".epub")) it else "$it.$ext"
                }
            }
            val email = PreferenceManager.getInstance().getString("email", "")
            return File(Constant.bookDirectory(appName), "${email}_$name")
        }
    }
}

private val client = OkHttpClient()

/**
 * Downloads [url] into [dest] through "<name>.part" in [temp], telling [onProgress] the percent
 * each time it grows. True when the whole file is in place; a failed call or a cancelled job
 * keeps no part of it.
 */
internal suspend fun downloadInto(url: String, dest: File, temp: File, onProgress: (Int) -> Unit): Boolean {
    val part = File(temp, dest.name + ".part")
    return try {
        part.parentFile?.mkdirs()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
            val length = body.contentLength()
            var read = 0L
            var percent = -1
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (coroutineContext.isActive) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        if (length > 0 && (read * 100 / length).toInt() > percent) {
                            percent = (read * 100 / length).toInt()
                            onProgress(percent)
                        }
                    }
                }
            }
        }
        dest.parentFile?.mkdirs()
        coroutineContext.isActive && part.renameTo(dest)
    } catch (e: IOException) {
        e.printStackTrace()
        false
    } finally {
        part.delete()
    }
}
