package mam.reader.ilibrary.book

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.view.KoinViewModelFactory

/**
 * Builds the book screens' view models: Koin makes them with their repositories, each owner its
 * own, as the screens' default factory does.
 */
class BookViewModelFactory : ViewModelProvider.Factory by KoinViewModelFactory(MocoApp.appContext as Application)

/** The factory of a book screen's BookViewModel: the screen's default one. */
val ComponentActivity.bookViewModelFactory: ViewModelProvider.Factory
    get() = defaultViewModelProviderFactory
