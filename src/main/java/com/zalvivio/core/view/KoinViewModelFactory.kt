package com.zalvivio.core.view

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.context.GlobalContext

/**
 * The default view model factory of the app's screens, so that `by viewModels()` works: a view
 * model that Koin knows is built by Koin (with its repositories), any other by its Application
 * or no-argument constructor. Each owner keeps the instance it gets.
 */
internal class KoinViewModelFactory(private val application: Application) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        GlobalContext.getOrNull()?.getOrNull<T>(modelClass.kotlin)
            ?: ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass)
}
