/*
 * Tests signing in from IntroAct by e-mail and with Google against the stub backend. The helpers
 * open the login sheet, go on to LoginActivity with fields filled, and read the stored token. A
 * test passes when the token and user id in PreferenceManager are set, or stay empty, and when the
 * expected screen or sheet appears. The @After method resets the Google sign-in stub and the
 * organization property, since both hold for the whole process.
 */
package mam.reader.ilibrary.central

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.zalvivio.core.preference.PreferenceManager
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.auth.LoginActivity
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ismspohuwato.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Signing in from IntroAct: by e-mail and password (a wrong password and an empty field refused,
 * an account of another organization blocked), and with Google.
 */
class LoginTest : BackendTest() {

    @After
    fun signedOutDevice() {
        // Clearing the device account and last signed-in account lets the next test start with no
        // Google account.
        GoogleSignIn.deviceAccount = null
        GoogleSignIn.setLastSignedInAccount(null)
        System.clearProperty("ilibrary.organization")
    }

    /**
     * The newest DialogFragment is taken once its view exists; callers use it for both the options
     * sheet and the blocked-account sheet.
     */
    private fun FragmentActivity.sheet(): View {
        idleUntil { supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
    }

    /**
     * Only taps the login button; callers reach the sheet through sheet(), which waits for it.
     */
    private fun loginOptions(): IntroAct {
        val intro = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        intro.findViewById<View>(R.id.btn_login).performClick()
        return intro
    }

    private fun loginScreen(email: String, password: String): LoginActivity {
        val intro = loginOptions()
        intro.sheet().findViewById<View>(R.id.btn_other).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.et_email).setText(email)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        return login
    }

    /**
     * orEmpty turns a missing value into "", so an empty token means nothing is stored.
     */
    private fun token() = PreferenceManager.getInstance().getString("token", "").orEmpty()

    @Test
    fun byEmailTheSessionIsStoredAndTheMainScreenOpens() {
        val login = loginScreen("siswa@pohuwato.sch.id", "rahasia123")
        login.findViewById<View>(R.id.btn_next).performClick()
        idleUntil { token().isNotEmpty() }
        // The stored user id must be the signed-in account's.
        assertEquals("u-siswa", PreferenceManager.getInstance().getString("user_id", ""))
        val main = shadowOf(login).nextStartedActivity
        assertEquals(LandingPageAct::class.java.name, main.component?.className)
        assertEquals(121, main.getIntExtra("load_type", 0))
    }

    @Test
    fun anEmptyFieldAndAWrongPasswordAreRefused() {
        val login = loginScreen("siswa@pohuwato.sch.id", "")
        // With an empty password the button is disabled, so nothing can be sent.
        assertFalse(login.findViewById<View>(R.id.btn_next).isEnabled)
        login.findViewById<EditText>(R.id.et_password).setText("salah123")
        login.findViewById<View>(R.id.btn_next).performClick()
        val error = login.findViewById<TextView>(R.id.tv_error)
        // The error appears only after the backend refuses, hence the wait before reading its
        // text.
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals("Kata sandi salah", error.text.toString())
        // A refused sign-in must leave no token.
        assertEquals("", token())
    }

    @Test
    fun anAccountOfAnotherOrganizationIsBlocked() {
        // Set before the login screen opens, so the sign-in runs with this other organization.
        System.setProperty("ilibrary.organization", "org-lain")
        val login = loginScreen("siswa@pohuwato.sch.id", "rahasia123")
        login.findViewById<View>(R.id.btn_next).performClick()
        // The blocked account is reported in a sheet rather than in tv_error.
        assertEquals("Akun tidak terdaftar", login.sheet().findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("", token())
    }

    @Test
    fun googleOnASignedOutDeviceIsCancelledAndWithAnAccountSignsIn() {
        val intro = loginOptions()
        val google = intro.sheet().findViewById<View>(R.id.btn_google)
        // Taps Google, builds the SignInHubActivity it starts and hands the hub's result back to
        // IntroAct by hand.
        fun pickAccount() {
            google.performClick()
            val pick = shadowOf(intro).nextStartedActivity
            assertEquals(SignInHubActivity::class.java.name, pick.component?.className)
            val hub = Robolectric.buildActivity(SignInHubActivity::class.java, pick).setup().get()
            shadowOf(intro).receiveResult(pick, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        }
        pickAccount()
        // With no device account the pick ends without an account; the Google button becomes
        // usable again and no token is stored.
        idleUntil { google.isEnabled }
        assertEquals("", token())

        // With a device account set, the same pick now returns it and the sign-in goes through.
        GoogleSignIn.deviceAccount = GoogleSignInAccount("siswa@pohuwato.sch.id")
        pickAccount()
        idleUntil { token().isNotEmpty() }
        assertEquals("u-siswa", PreferenceManager.getInstance().getString("user_id", ""))
        assertEquals(LandingPageAct::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
        // IntroAct finishes once the main screen is started.
        assertTrue(intro.isFinishing)
    }
}
