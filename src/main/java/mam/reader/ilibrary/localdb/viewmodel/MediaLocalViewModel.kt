package mam.reader.ilibrary.localdb.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.MediaTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Where playback of each video or audio stopped, kept on the device. Built by
 * AndroidViewModelFactory, so it takes the app's database from Koin.
 */
class MediaLocalViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: LocalELibraryDBRepository =
        KoinJavaComponent.get(LocalELibraryDBRepository::class.java)

    /** The stored position of the media [id]; its value stays null when none is stored. */
    fun selectMedia(id: String): LiveData<MediaTable> = MutableLiveData<MediaTable>().also { media ->
        viewModelScope.launch(Dispatchers.IO) { repository.selectMedia(id)?.let { media.postValue(it) } }
    }

    fun insert(media: MediaTable): Job = viewModelScope.launch(Dispatchers.IO) { repository.insertMedia(media) }
}
