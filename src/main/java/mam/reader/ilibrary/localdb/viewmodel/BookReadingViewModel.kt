/*
 * Saves BookReadingTable rows to the local database on Dispatchers.IO inside viewModelScope. The
 * repository is taken from Koin when the view model is built, and a write that is still pending is
 * cancelled when the view model is cleared.
 */
package mam.reader.ilibrary.localdb.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.BookReadingTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The reading progress of PDF books, kept on the device.
 */
class BookReadingViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: LocalELibraryDBRepository =
        KoinJavaComponent.get(LocalELibraryDBRepository::class.java)

    fun insert(reading: BookReadingTable): Job =
        viewModelScope.launch(Dispatchers.IO) { repository.insertBookReading(reading) }
}
