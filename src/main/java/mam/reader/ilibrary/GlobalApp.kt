package mam.reader.ilibrary

import com.zalvivio.core.app.MocoApp
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application: the core library's MocoApp, with Koin started.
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
        }
    }
}
