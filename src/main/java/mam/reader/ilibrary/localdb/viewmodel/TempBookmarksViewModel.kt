package mam.reader.ilibrary.localdb.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Bookmarks made while offline, kept on the device until the book detail sends them.
 */
class TempBookmarksViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: LocalELibraryDBRepository =
        KoinJavaComponent.get(LocalELibraryDBRepository::class.java)

    suspend fun selectTempBookmarksById(bookId: String, userId: String): List<TempBookmarksTable> =
        withContext(Dispatchers.IO) { repository.selectTempBookmarksById(bookId, userId) }

    /** Drops the user's stored bookmarks of the book, once the server has them. */
    fun deleteTempBookmarksById(bookId: String, userId: String): Job =
        viewModelScope.launch(Dispatchers.IO) { repository.deleteTempBookmarksById(bookId, userId) }
}
