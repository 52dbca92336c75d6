package mam.reader.ilibrary.book

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import com.zalvivio.core.utils.FileUtils
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.download.DownloadResponse
import com.zalvivio.ilibrarycore.model.download.DownloadStatus
import com.zalvivio.ilibrarycore.model.download.OnProgressDownload
import com.zalvivio.ilibrarycore.services.DownloadServicesBook
import com.zalvivio.ilibrarycore.utils.ContentAccess
import io.reactivex.disposables.CompositeDisposable
import isfaaghyth.app.notify.Notify
import isfaaghyth.app.notify.NotifyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
        ConnectivityProvider.ConnectivityStateListener {

    var bookBorrow: BookBorrowModel? = null
    lateinit var bookDetail: BookDetailModel
    var bookId: String? = null

    private var composite: CompositeDisposable = CompositeDisposable()

    private var isToastVisible: Boolean = false

    private var processDownload: Boolean = false
    private var connectionStatus : Int = 0
    private var requestWritePermission : Int = 0

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestWritePermission is 0, so the permission request must use the same code for this
        // branch to run.
        if (requestCode == requestWritePermission) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.getInstance().createDirectories(getApplicationName())
                downloadFile()
            } else {
                val message : String = getString(R.string.download_failed)
                toast(message)
            }
        }
    }

    private fun downloadFile() {
        // DRM files keep the name up to and including the ".mdrm" extension (5 characters)
        val stringUrl = if (bookDetail.data.usingDrm!!) {
            // For example, ".../files/book1.mdrm?t=1" gives "book1.mdrm". With no "/" in the path,
            // lastIndexOf returns -1, so the name starts at index 0.
            bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1, bookBorrow?.data?.urlFile!!.lastIndexOf(".mdrm") + 5)
        } else bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1)
        stringUrl.toString().apply {
            var fileName = this
            fileName = if (bookDetail.data.usingDrm!!) {
                if (this.contains(".mdrm")) {
                    this.replace(".mdrm", ".zip")
                } else "$this..zip"
            } else {
                if (this.contains(".pdf") || this.contains(".epub")) {
                    this
                } else "$fileName.${bookDetail.data.fileExt}"
            }
            // An existing file skips the service entirely and goes straight to the post-download
            // UI update.
            val isAlreadyDownloaded = ContentAccess.getInstance().isAlreadyDownloaded(fileName, getApplicationName())
            if (!isAlreadyDownloaded) {
                val url = if (bookDetail.data.usingDrm!!) {
                    // A relative path is prefixed with AppConfig.storageUrl, while an absolute one
                    // is used as is. The match ignores case.
                    if (bookBorrow?.data?.urlFile!!.startsWith("http", true) || bookBorrow?.data?.urlFile!!.startsWith("https", true)) {
                        bookBorrow?.data?.urlFile?.substring(0)
                    } else "${AppConfig.storageUrl}${bookBorrow?.data?.urlFile?.substring(0)}"
                } else bookBorrow?.data?.urlFile
                println("url-file : $url")
                // The download itself runs in DownloadServicesBook. Its inputs travel as intent
                // extras under these key names.
                Intent().apply {
                    setClass(this@BookDetailAct, DownloadServicesBook::class.java)
                    putExtra("out", url)
                    putExtra("id", bookBorrow?.data?.bookId)
                    putExtra("using_drm", bookDetail.data.usingDrm!!)
                    putExtra("ext", bookDetail.data.fileExt)
                    putExtra("app_name", getApplicationName())
                }.also { intent -> startService(intent) }
                // onPause reads this flag to announce a running download. The completion and
                // failure events clear it.
                processDownload = true
            } else updateBookAfterDownload()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only sent while a download started here has not yet reported completion or failure.
        if (processDownload) Notify.send(DownloadStatus(true))
    }

    override fun onDestroy() {
        // The listener is disposed first so that no download event touches the binding of a
        // destroyed screen.
        composite.dispose()
        super.onDestroy()

        // Stopping the service here keeps the download from outliving this screen.
        Intent(this, DownloadServicesBook::class.java).also { intent ->
            stopService(intent)
        }
    }

    private fun setNotify() {
        composite.add(
                Notify.listen(
                        DownloadResponse::class.java,
                        NotifyProvider(),
                        {
                            // Type 1 carries an OnProgressDownload and type 2 a status string. Any
                            // other type, or a null event, is ignored.
                            when (it?.type) {
                                1 -> {
                                    getBinding().incVProgressDownload.apply {
                                        val percent = it.output as OnProgressDownload
                                        tvDownloadProgress.text = "${percent.percent}%"
                                    }
                                }
                                2 -> {
                                    (it.output as String?).apply {
                                        when (this) {
                                            "STARTED" -> {
                                                getBinding().incVProgressDownload.flDownloadProgressContent.visibility = VISIBLE
                                            }
                                            "COMPLETED" -> {
                                                getBinding().incVProgressDownload.flDownloadProgressContent.visibility = GONE

                                                // The button is updated before processDownload is
                                                // cleared, and only then are the detail and ratings
                                                // reloaded.
                                                updateBookAfterDownload()
                                                processDownload = false
                                                getBookDetail()
                                                getReviewRating()
                                            }
                                            else -> {
                                                getBinding().incVProgressDownload.flDownloadProgressContent.visibility = GONE

                                                processDownload = false
                                                // Repeated failure events show one toast, then
                                                // further toasts are muted for 3000 ms.
                                                if (!isToastVisible) {
                                                    isToastVisible = true
                                                    // A connectionStatus of 1 gets the file-not-found
                                                    // message. Any other value gets the network message.
                                                    if (connectionStatus == 1)
                                                        Toast.makeText(this@BookDetailAct, "Download gagal :(\nFile tidak ditemukan!", Toast.LENGTH_LONG).show()
                                                    else Toast.makeText(this@BookDetailAct, "Download gagal :(\nCoba untuk periksa koneksi jaringan internet Anda!", Toast.LENGTH_LONG).show()
                                                    Handler(Looper.getMainLooper()).postDelayed({
                                                        isToastVisible = false
                                                    }, 3000)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        {
                            Log.e("Notify", it.message.toString())
                        }
                )
        )
    }

    private fun updateBookAfterDownload() {
        val stringUrl = if (bookDetail.data.usingDrm!!) {
            // This must build the same name that downloadFile checks and saves under (".mdrm"
            // swapped for ".zip"). If the two differ, a finished download never switches the
            // button to "read".
            bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1, bookBorrow?.data?.urlFile!!.lastIndexOf(".mdrm") + 5)?.replace(".mdrm", ".zip")
        } else bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1)
        val isDownloadedFile = ContentAccess.getInstance().isAlreadyDownloaded(stringUrl.toString(), getApplicationName())
        if (isDownloadedFile) {
            getBinding().apply {
                btnBorrowBookDetail.text = getString(R.string.read)
                btnBorrowBookDetail.isClickable = true
                btnBorrowBookDetail.isEnabled = true
                btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_green)
                incVProgressDownload.flDownloadProgressContent.visibility = GONE
            }
            getBinding().btnBorrowBookDetail.invalidate()

            // The shelf status is written on the IO dispatcher, off the main thread. bookId is the
            // fallback when the detail has no id.
            CoroutineScope(IO).launch {
                shelfViewModel.updateDownloadStatusInShelf(bookDetail.data.id ?: bookId.toString(), true)
            }
        }
    }

}
