package mam.reader.ilibrary.profile

import androidx.lifecycle.ViewModelProvider
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

/*
 * The factories the profile screens name for their view models. Each is the shared
 * ViewModelFactory, which has Koin build every view model with its repositories.
 */

fun profileViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.getInstance()

fun joinToSchoolViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.getInstance()

fun profileGraphViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.getInstance()

/** The factory of ProfileViewModel (its callers spell it getInsatnce). */
object ProfileViewModelFactory {
    fun getInsatnce(): ViewModelProvider.Factory = ViewModelFactory.getInstance()
}

/** The factory of JoinInstanceViewModel. */
object JoinInstanceViewModelFactory {
    fun getInstance(): ViewModelProvider.Factory = ViewModelFactory.getInstance()
}
