/*
 * Runs a second BackendStub as the local library server and a DlsDiscovery that announces its url.
 * JUnit builds one instance per test, so both start fresh for each test and are stopped in the
 * @After method. The test passes the discovery port to the app through a system property, grants
 * location permissions, signs in online and then watches the landing screen's DLS status text. The
 * switch button opens a password sheet whose sign-in must be recognised by the local server and
 * set mode 2. Stopping discovery must bring mode back to 1 with the earlier online token restored.
 */
package mam.reader.ilibrary.central

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zalvivio.core.preference.PreferenceManager
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ismspohuwato.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendStub
import stub.backend.DlsDiscovery
import java.time.Duration

/**
 * DLS mode: the school's library server found on the local network, the bar showing it, the
 * account signed in there, and back online when it is gone.
 */
class DlsTest : BackendTest() {

    private val dls = BackendStub().start()
    private val discovery = DlsDiscovery(dls.url).start()

    @After
    fun dlsGone() {
        discovery.stop()
        dls.stop()
        // System properties live for the whole JVM, so clearing this keeps later tests from seeing
        // the port.
        System.clearProperty("ilibrary.dls.port")
    }

    @Test
    fun theLibraryServerIsFoundSignedInAndLeftWhenGone() {
        // Set before signIn and the activity build, so it is already in place when the landing
        // screen starts.
        System.setProperty("ilibrary.dls.port", discovery.port.toString())
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        signIn()
        val preferences = PreferenceManager.getInstance()
        // The online token is kept so the end of the test can check that leaving DLS restores it.
        val online = preferences.getString("token", "")
        val activity = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.tv_dls_status)
        // isShown also needs every ancestor to be visible, so the bar has to be on screen, not
        // just have its text set.
        idleUntil { status.text.toString() == "DLS 127.0.0.1 tersedia" && status.isShown }

        activity.findViewById<View>(R.id.btn_dls_switch).performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        // last() takes the most recently added DialogFragment, which is the password sheet opened
        // by the switch.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        sheet.findViewById<EditText>(R.id.et_password).setText("rahasia123")
        sheet.findViewById<View>(R.id.btn_next).performClick()
        // The stored token has to be one the DLS stub issued, which shows the sign-in went to the
        // local server and not the online backend.
        idleUntil { dls.state.userForToken(preferences.getString("token", "")!!) != null }
        assertEquals(2, preferences.getInt("mode", 1))
        idleUntil { status.text.toString() == "Terhubung ke DLS 127.0.0.1" }

        discovery.stop()
        idleUntil {
            // Each check moves the main looper's virtual clock 5 seconds, so delayed work after
            // discovery stops can run without the test waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            preferences.getInt("mode", 1) == 1
        }
        // Back online, the token must equal the one saved before the switch, not be empty or the
        // DLS one.
        assertEquals(online, preferences.getString("token", ""))
    }
}
