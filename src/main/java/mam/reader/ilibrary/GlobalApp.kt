package mam.reader.ilibrary

import android.app.Activity
import android.content.Intent
import androidx.work.Configuration
import com.zalvivio.bookreader.activity.ErrorFileAct
import com.zalvivio.bookreader.activity.MainBookReaderAct
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.model.response.ConnectionStatusModel
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookReadDurationModel
import com.zalvivio.ilibrarycore.services.DownloadServicesBook
import com.zalvivio.ilibrarycore.utils.AESCrypt
import com.zalvivio.ilibrarycore.utils.ContentAccess
import mam.reader.ilibrary.di.KoinWorkerFactory
import mam.reader.ilibrary.di.appModule
import mam.reader.ilibrary.di.authModule
import mam.reader.ilibrary.di.viewModelModule
import mam.reader.ilibrary.di.workerModule
import mam.reader.ilibrary.reader.SaveBookmarksWorker
import mam.reader.ilibrary.reader.SaveHighlightWorker
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application: the core library's MocoApp, with Koin started on the app's modules (the
 * repositories, the view models and the workers). WorkManager builds its workers through Koin;
 * a signed-in user's bookmarks and highlights kept while offline are sent once the device is
 * online.
 */
class GlobalApp : MocoApp(), Configuration.Provider {

    companion object {
        @JvmField
        var instance: GlobalApp? = null

        fun getInstance(): GlobalApp? = instance

        /** The connection to the school's local library server (DLS), as last reported. */
        var dlsConnection = ConnectionStatusModel()
            private set

        fun setConnectionStatus(status: ConnectionStatusModel) {
            dlsConnection = status
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@GlobalApp)
            modules(appModule, viewModelModule, authModule, workerModule)
        }
        if (!PreferenceManager.getInstance().getString("user_id", "").isNullOrEmpty()) {
            SaveBookmarksWorker.enqueue(this)
            SaveHighlightWorker.enqueue(this)
        }
    }

    /** The screen the usage analytics follow now (Countly's view), null while none is shown. */
    var trackedScreen: String? = null
        private set

    fun countlyStartTracking(activity: Activity) {
        trackedScreen = activity.javaClass.simpleName
    }

    fun countlyStopTracking() {
        trackedScreen = null
    }

    /** The usage events recorded (Countly's events), each with its detail (a book's title...). */
    val recordedEvents = mutableListOf<Pair<String, String?>>()

    fun countlyRecordEvent(event: String, detail: String?) {
        recordedEvents += event to detail
    }

    /** Signs the app out of the Google account it signed in with. */
    fun googleSignOut() {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(KoinWorkerFactory()).build()

    /**
     * Opens a downloaded book in the reader: the file DownloadServicesBook kept for [url], or for a
     * DRM book ([usingDrm]) its content unlocked with the key made from [borrowKey]. The reader
     * starts on page [pageResource] (from 1) when it is set, else where the reader left the book
     * (else [bookModel]'s last page). A book that can't be opened shows the reader's error screen.
     * [epustakaId], [listReadDuration] and [fromExternal] are not needed to open the book.
     */
    fun openBook(
        bookId: String,
        fileExt: String,
        epustakaId: String,
        userId: String,
        borrowKey: String,
        url: String,
        usingDrm: Boolean,
        bookModel: BookModel,
        pageResource: Int,
        listReadDuration: ArrayList<BookReadDurationModel>,
        fromExternal: Boolean
    ) {
        val appName = getApplicationName()
        val file = DownloadServicesBook.localFile(url, usingDrm, fileExt, appName).takeIf { it.exists() }
        val path = if (file == null || !usingDrm) file?.absolutePath else try {
            AESCrypt.decryptPass(userId, bookId, AppConfig.organizationId, borrowKey)?.let { password ->
                ContentAccess.instance.openDRMContent(file, password, fileExt, appName, fileExt == "pdf")
            }
        } catch (e: Throwable) {
            // AESCrypt can't be had without its native library.
            e.printStackTrace()
            null
        }
        val intent = if (path == null) {
            Intent(this, ErrorFileAct::class.java)
        } else {
            Intent(this, MainBookReaderAct::class.java)
                .putExtra(MainBookReaderAct.EXTRA_FILE, path)
                .putExtra(MainBookReaderAct.EXTRA_EXT, fileExt)
                .putExtra(MainBookReaderAct.EXTRA_BOOK_ID, bookId)
                .putExtra(MainBookReaderAct.EXTRA_USER_ID, userId)
                .putExtra(MainBookReaderAct.EXTRA_TITLE, bookModel.bookTitle)
                .putExtra(MainBookReaderAct.EXTRA_PAGE, pageResource - 1)
                .putExtra(MainBookReaderAct.EXTRA_LAST_PAGE, bookModel.lastPage ?: 0)
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
