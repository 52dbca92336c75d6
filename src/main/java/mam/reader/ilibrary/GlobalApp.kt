package mam.reader.ilibrary

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.getNotify
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.di.appModule
import mam.reader.ilibrary.di.authModule
import mam.reader.ilibrary.intro.IntroAct
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application: the core library's MocoApp, with Koin started on the app's modules. A revoked
 * session ("TokenRevoke" on the event bus) brings the user back to IntroAct.
 */
class GlobalApp : MocoApp() {

    companion object {
        @JvmField
        var instance: GlobalApp? = null

        fun getInstance(): GlobalApp? = instance
    }

    private val disposables = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@GlobalApp)
            modules(appModule, authModule)
        }
        getNotify(disposables) {
            if (it.TAG == "TokenRevoke") {
                startActivity(
                    Intent(this, IntroAct::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
        }
    }

    /** Signs the app out of the Google account it signed in with. */
    fun googleSignOut() {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
    }
}
