package mam.reader.ilibrary

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvivio.core.preference.PreferenceManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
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

    @After
    fun stopKoinAfterTest() {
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

    /** A call to the stand-in made by the test itself (not through the app). */
    fun post(path: String, body: JsonObject): JsonObject {
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JsonParser.parseString(stream.reader().readText()).asJsonObject
    }

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun idleUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }
}
