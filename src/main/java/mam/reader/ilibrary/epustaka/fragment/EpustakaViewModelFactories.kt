package mam.reader.ilibrary.epustaka.fragment

import androidx.lifecycle.ViewModelProvider
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

/** The factory the e-library fragments build their view models with (ViewModelFactory, through Koin). */
val epustakaViewModelFactory: ViewModelProvider.Factory
    get() = ViewModelFactory.getInstance()

fun eLibraryViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.getInstance()

fun timelineViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.getInstance()
