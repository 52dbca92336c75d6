package mam.reader.ilibrary.timeline

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** The factory of a posting screen's UploadFileViewModel: the screen's default one (Koin). */
val ComponentActivity.uploadFileViewModelFactory: ViewModelProvider.Factory
    get() = defaultViewModelProviderFactory
