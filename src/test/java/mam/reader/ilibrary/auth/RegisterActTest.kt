package mam.reader.ilibrary.auth

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.webview.WebviewTermAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/** Registration from the intro screen, against the backend stand-in. */
class RegisterActTest : BackendTest() {

    private fun openFromIntro(): RegisterAct {
        val intro = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        intro.findViewById<Button>(R.id.btn_register).performClick()
        val intent = shadowOf(intro).nextStartedActivity
        // Asserting the intent's target first means that a change in where the register button
        // leads fails here, instead of the registration screen being built from an intent meant
        // for another screen.
        assertEquals(RegisterAct::class.java.name, intent.component?.className)
        // setup alone does not report window focus, so it is sent here explicitly before the
        // screen is used.
        val act = Robolectric.buildActivity(RegisterAct::class.java, intent).setup().windowFocusChanged(true).get()
        // Waiting for the district field to become enabled gives each test a screen that is past
        // its initial loading.
        idleUntil { act.findViewById<AutoCompleteTextView>(R.id.act_district_list).isEnabled }
        return act
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Returns null when the layout shows no error, so a field that passes reads as null rather
     * than as an empty string.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Every value passes its validator, and both password fields match; only the email varies, so
     * each test can find its own user row.
     */
    private fun Activity.fill(email: String) {
        type(R.id.et_email_register, email)
        type(R.id.et_full_name_register, "Sari Pembaca")
        type(R.id.et_phone_register, "081355500011")
        type(R.id.et_address_register, "Jl. Merdeka 5, Paguat")
        type(R.id.et_password_register, "rahasia123")
        type(R.id.et_confirm_password_register, "rahasia123")
    }

    @Test
    fun eachFieldRefusesABadValueWithItsOwnMessage() {
        val act = openFromIntro()
        act.fill("sari@pohuwato.sch.id")
        // Baseline: with all six values valid, the button is enabled, so its disabled state at the
        // end comes from the bad values typed below.
        assertTrue(act.findViewById<Button>(R.id.btn_next_register).isEnabled)

        // Each value is just outside its rule: an email with no top-level domain, a blank name, a
        // ten-digit phone against the 11 to 15 rule, an empty address, a six-character password
        // against the minimum of seven, and a confirmation that differs from the password.
        act.type(R.id.et_email_register, "sari@pohuwato")
        act.type(R.id.et_full_name_register, " ")
        act.type(R.id.et_phone_register, "0813555000")
        act.type(R.id.et_address_register, "")
        act.type(R.id.et_password_register, "rahasi")
        act.type(R.id.et_confirm_password_register, "rahasia12")

        assertEquals("Format email salah", act.error(R.id.til_email_register))
        assertEquals("Nama lengkap wajib diisi", act.error(R.id.til_full_name_register))
        assertEquals("Nomor telepon harus 11 sampai 15 digit", act.error(R.id.til_phone_register))
        assertEquals("Alamat tidak boleh kosong", act.error(R.id.til_address_register))
        assertEquals("Kata sandi minimal 7 karakter", act.error(R.id.til_password_register))
        assertEquals("Konfirmasi kata sandi tidak sama", act.error(R.id.til_confirm_password_register))
        assertFalse(act.findViewById<Button>(R.id.btn_next_register).isEnabled)
    }

    @Test
    fun anAccountIsRegisteredWithTheDistrictPickedAfterReadingTheTerms() {
        val act = openFromIntro()

        // The terms, then the privacy policy, as the links open them.
        act.findViewById<TextView>(R.id.tv_toc).performClick()
        // nextStartedActivity takes intents off Robolectric's queue one at a time, so each link
        // click is followed by exactly one read, and the terms screen is built from the intent
        // that link sent.
        val terms = Robolectric.buildActivity(WebviewTermAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        assertEquals("Syarat dan Ketentuan", terms.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(AppConfig.TERM_OF_CONDITION, shadowOf(terms.findViewById<WebView>(R.id.webview_term)).lastLoadedUrl)
        act.findViewById<TextView>(R.id.tv_privacy).performClick()
        val privacy = Robolectric.buildActivity(WebviewTermAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        assertEquals("Kebijakan Privasi", privacy.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(AppConfig.TERM_OF_PRIVACY_POLICY, shadowOf(privacy.findViewById<WebView>(R.id.webview_term)).lastLoadedUrl)

        // The district, picked (down, enter) from the list the typed letters narrow.
        val district = act.findViewById<AutoCompleteTextView>(R.id.act_district_list)
        district.requestFocus()
        district.setText("pag")
        // Typing "pag" narrows the list, and the dropdown is opened only once one district is
        // left.
        idleUntil { district.adapter.count == 1 }
        district.showDropDown()
        // Idling the main looper lets the dropdown post its list before the keys are sent.
        shadowOf(Looper.getMainLooper()).idle()
        // DPAD_DOWN moves to the only entry and ENTER commits it, each sent as a down and then an
        // up event, as a keyboard would.
        for (key in listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER)) {
            district.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
            district.onKeyUp(key, KeyEvent(KeyEvent.ACTION_UP, key))
        }
        assertEquals("Paguat", district.text.toString())

        act.fill("sari@pohuwato.sch.id")
        act.findViewById<Button>(R.id.btn_next_register).performClick()
        idleUntil { act.supportFragmentManager.fragments.any { it is BottomSheetInfo } }

        // single fails if the email was stored twice or not at all, so this also checks that one
        // registration creates exactly one user.
        val user = backend.state.table("users").single { it.str("email") == "sari@pohuwato.sch.id" }
        assertEquals("Sari Pembaca", user.str("name"))
        assertEquals("d-2", user.str("districtId"))
        assertEquals(AppConfig.organizationId, user.str("organizationId"))
        assertTrue(backend.state.table("mails").any { it.str("to") == "sari@pohuwato.sch.id" && it.str("kind") == "verification" })
    }

    @Test
    fun offlineTheNoInternetSheetWaitsAndClosesWhenTheConnectionReturns() {
        val act = openFromIntro()
        act.fill("tanpa.sinyal@pohuwato.sch.id")
        // The screen is told through its onStateChange callback that it went offline, without
        // changing the device's network.
        act.onStateChange(ConnectivityProvider.NetworkState.NotConnectedState)

        act.findViewById<Button>(R.id.btn_next_register).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Any BottomSheetFragment counts: the check is that a sheet opened when the button was
        // tapped offline.
        assertTrue(act.supportFragmentManager.fragments.any { it is BottomSheetFragment })

        act.onStateChange(ConnectivityProvider.NetworkState.ConnectedState(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(act.supportFragmentManager.fragments.any { it is BottomSheetFragment })
        // No user row for this email shows that neither the offline tap nor the reconnection sent
        // the registration.
        assertNull(backend.state.table("users").firstOrNull { it.str("email") == "tanpa.sinyal@pohuwato.sch.id" })
    }
}
