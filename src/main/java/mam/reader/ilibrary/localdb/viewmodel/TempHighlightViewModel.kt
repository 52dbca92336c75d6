/*
 * Reads a user's offline highlights of a book from the local database. The repository is taken
 * from Koin when the view model is built.
 */
package mam.reader.ilibrary.localdb.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.TempHighlightTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Highlights made while offline, kept on the device until the book detail sends them.
 */
class TempHighlightViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: LocalELibraryDBRepository =
        KoinJavaComponent.get(LocalELibraryDBRepository::class.java)

    /**
     * Switches to Dispatchers.IO and suspends the caller until the list is read, so it must be
     * called from a coroutine.
     */
    suspend fun selectTempHighlightById(bookId: String, userId: String): List<TempHighlightTable> =
        withContext(Dispatchers.IO) { repository.selectTempHighlightById(bookId, userId) }
}
