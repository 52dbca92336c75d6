package mam.reader.ilibrary.auth

import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.model.ResendEmailResponse
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import mam.reader.ilibrary.dialog.BottomSheetConfirm
import mam.reader.ilibrary.dialog.BottomSheetForgotPassword
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stub.backend.str

/** Mails the auth server sends on request: a password reset link, a new verification link. */
class AuthMailsTest : BackendTest() {

    private fun mails(to: String, kind: String) =
        backend.state.table("mails").count { it.str("to") == to && it.str("kind") == kind }

    private fun ForgotPasswordAct.ask(email: String) {
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<Button>(R.id.btn_send).performClick()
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
        idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Email belum terdaftar", ShadowToast.getTextOfLatestToast())
        assertTrue(!act.isFinishing)
    }

    /** As the login screen does for an unverified account: it offers to resend the link. */
    @Test
    fun anUnverifiedAccountGetsANewVerificationLink() {
        val host = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        val viewModel = ViewModelProvider(host)[AuthViewModel::class.java]
        val answers = mutableListOf<ResponseHelper>()
        viewModel.response.observeForever { answers += it }
        viewModel.login(1, JsonObject().apply {
            addProperty("email", "baru@pohuwato.sch.id")
            addProperty("password", "rahasia123")
        })
        idleUntil { answers.any { it.code == 0 } }
        assertTrue((answers.first { it.code == 0 }.response as ResponseBody).string().contains("unverified_account"))

        val confirm = BottomSheetConfirm.newInstance("Kirim ulang verifikasi", "Kirim ulang tautan?", "Kirim", "Batal")
        confirm.listener = object : BottomSheetConfirm.OnClickListener {
            override fun onYes() {
                viewModel.resendEmailVerification(2, JsonObject().apply { addProperty("email", "baru@pohuwato.sch.id") })
                confirm.dismiss()
            }

            override fun onCancel() = confirm.dismiss()
        }
        confirm.show(host.supportFragmentManager, confirm.tag)
        idleUntil { confirm.view != null }
        confirm.requireView().findViewById<Button>(R.id.btn_yes).performClick()
        idleUntil { answers.any { it.code == 2 } }

        assertEquals("Email verifikasi telah dikirim ke baru@pohuwato.sch.id",
            (answers.first { it.code == 2 }.response as ResendEmailResponse).data?.message)
        assertEquals(1, mails("baru@pohuwato.sch.id", "verification"))
    }
}
