package mam.reader.ilibrary.quickresponse

import androidx.lifecycle.ViewModel
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository

/**
 * The view model of the quick response (QR) screens, built by QuickResponseViewModelFactory.
 */
class QuickResponseViewModel(private val repository: ApiELibraryRepository) : ViewModel()
