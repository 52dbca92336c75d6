package mam.reader.ilibrary

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.model.DynamicMenu
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.fragment.ProfileFragment
import mam.reader.ismspohuwato.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import stub.backend.BackendStub
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the tests that run the app against the backend stand-in: the stand-in starts before
 * the application is created (so that AppConfig points at it), Koin stops after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {

    companion object {
        lateinit var backend: BackendStub

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStub().start()
            System.setProperty("ilibrary.backend", backend.url)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }

    /** The device is online: its active network reaches the internet (and is validated as doing so). */
    @Before
    fun online() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** The screens this test opened and that are still up. */
    private val opened = mutableListOf<Activity>()

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { opened += activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) { opened -= activity }
    }

    @Before
    fun trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
    }

    /**
     * Closes the screens the test left open, as leaving them would: else they would go on
     * answering the app-wide events of later tests, against a stand-in that is gone.
     */
    @After
    fun closeScreensAndStopKoin() {
        opened.toList().forEach { runCatching { ReflectionHelpers.callInstanceMethod<Any>(it, "performDestroy") } }
        stopKoin()
    }

    /** Logs in on the stand-in and stores the session as LoginActivity does. */
    fun signIn(email: String = "siswa@pohuwato.sch.id", password: String = "rahasia123") {
        val body = JsonObject().apply {
            addProperty("email", email)
            addProperty("password", password)
        }
        val data = post("auth/login", body).getAsJsonObject("data")
        PreferenceManager.getInstance().apply {
            putString("user_id", data.get("id").asString)
            putString("token", data.get("accessToken").asString)
            putString("refresh_token", data.get("refreshToken").asString)
            putString("email", data.get("email").asString)
        }
    }

    /** The main screen, with the home tab of [button] picked once its fragment [T] is up. */
    inline fun <reified T : Fragment> homeTab(button: Int): Pair<LandingPageAct, T> {
        val home = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        idleUntil { home.supportFragmentManager.fragments.any { it is T && it.view != null } }
        home.findViewById<View>(button).performClick()
        return home to home.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The main screen of [email]'s user, on the profile tab once it shows [name]. */
    fun profileTab(email: String, name: String): Pair<LandingPageAct, View> {
        signIn(email)
        val activity = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navProfile
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
        idleUntil { profile.findViewById<TextView>(R.id.tv_name).text.toString() == name }
        return activity to profile
    }

    /** The names of the entries of the profile tab's menu. */
    fun GridView.entries() = (0 until (adapter?.count ?: 0)).map { (adapter.getItem(it) as DynamicMenu.Data).name }

    /** A call to the stand-in made by the test itself (not through the app). */
    fun post(path: String, body: JsonObject): JsonObject {
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JsonParser.parseString(stream.reader().readText()).asJsonObject
    }

    /**
     * Runs the main looper until [done] holds, looking only once no request to the stand-in has
     * been on its way for a while (or after 10 s of steady traffic): a screen may still be sending
     * or awaiting one more (network answers arrive on other threads; a busy machine may take a
     * while).
     */
    fun idleUntil(timeoutMillis: Long = 30_000, done: () -> Boolean) {
        val start = System.currentTimeMillis()
        val end = start + timeoutMillis
        var quietSince = Long.MAX_VALUE
        while (true) {
            val now = System.currentTimeMillis()
            quietSince = if (requestOnItsWay()) Long.MAX_VALUE else minOf(quietSince, now)
            shadowOf(Looper.getMainLooper()).idle()
            if ((now - quietSince >= 100 || now - start >= 10_000) && done()) return
            check(now < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }

    /**
     * OkHttp names a thread after the call it runs (Retrofit's and Apollo's calls alike); Apollo
     * prepares its calls on its own threads first.
     */
    private fun requestOnItsWay() = Thread.getAllStackTraces().keys.any {
        it.name.startsWith("OkHttp " + backend.url) ||
            it.name.startsWith("Apollo") && it.state == Thread.State.RUNNABLE
    }
}
