package mam.reader.ilibrary

import com.zalvivio.core.app.MocoApp
import mam.reader.ilibrary.di.appModule
import mam.reader.ilibrary.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application: the core library's MocoApp, with Koin started on the app's modules (the
 * repositories and the view models).
 */
class GlobalApp : MocoApp() {

    companion object {
        @JvmField
        var instance: GlobalApp? = null

        fun getInstance(): GlobalApp? = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@GlobalApp)
            modules(appModule, viewModelModule)
        }
    }
}
