package mam.reader.ilibrary.auth

import android.view.View
import android.widget.Button
import android.widget.EditText
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.dialog.BottomSheetConfirm
import mam.reader.ilibrary.dialog.BottomSheetForgotPassword
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stub.backend.str

/** Mails the auth server sends on request: a password reset link, a new verification link. */
class AuthMailsTest : BackendTest() {

    /**
     * Counts matching mails rather than finding one, so a duplicate send for the same address and
     * kind fails the exact-count assertions.
     */
    private fun mails(to: String, kind: String) =
        backend.state.table("mails").count { it.str("to") == to && it.str("kind") == kind }

    private fun ForgotPasswordAct.ask(email: String) {
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<Button>(R.id.btn_send).performClick()
        // Only the sheet's presence is awaited here, unlike the login case, which also waits for
        // its view; requireView throws if the view is still null.
        idleUntil { supportFragmentManager.fragments.any { it is BottomSheetForgotPassword } }
        val sheet = supportFragmentManager.fragments.first { it is BottomSheetForgotPassword }
        sheet.requireView().findViewById<Button>(R.id.btn_yes).performClick()
    }

    @Test
    fun aResetLinkIsMailedToARegisteredEmail() {
        val act = Robolectric.buildActivity(ForgotPasswordAct::class.java).setup().get()

        act.ask("siswa@pohuwato.sch.id")
        idleUntil { act.isFinishing }

        assertEquals(1, mails("siswa@pohuwato.sch.id", "reset_password"))
        assertEquals("Tautan atur ulang kata sandi telah dikirim ke siswa@pohuwato.sch.id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnknownEmailIsRefusedWithTheServersReason() {
        val act = Robolectric.buildActivity(ForgotPasswordAct::class.java).setup().get()

        act.ask("tamu@pohuwato.sch.id")
        // A refused request leaves the screen open, so the wait is for a toast instead of for
        // finishing.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Email belum terdaftar", ShadowToast.getTextOfLatestToast())
        assertTrue(!act.isFinishing)
    }

    @Test
    fun anUnverifiedAccountIsOfferedAndSentANewVerificationLink() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_email).setText("baru@pohuwato.sch.id")
        login.findViewById<EditText>(R.id.et_password).setText("rahasia123")
        login.findViewById<View>(R.id.btn_next).performClick()
        // Waiting for the view as well as the fragment keeps requireView from throwing; single
        // also fails if more than one confirm sheet was added.
        idleUntil { login.supportFragmentManager.fragments.any { it is BottomSheetConfirm && it.view != null } }
        login.supportFragmentManager.fragments.filterIsInstance<BottomSheetConfirm>().single().requireView()
            .findViewById<Button>(R.id.btn_yes).performClick()
        idleUntil { login.isFinishing }

        assertEquals("Email verifikasi telah dikirim ke baru@pohuwato.sch.id", ShadowToast.getTextOfLatestToast())
        assertEquals(1, mails("baru@pohuwato.sch.id", "verification"))
    }
}
