/*
 * Tests ProfileEditPasswordAct by filling its three password fields, tapping update and reading
 * the outcome from the newest toast. send resets the toast record before each attempt, so a
 * refusal from an earlier attempt cannot be taken for the answer to this one. Refused attempts
 * leave the stored password unchanged, and a successful change signs the user out and opens the
 * intro screen.
 */
package mam.reader.ilibrary.profile

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.zalvivio.core.preference.PreferenceManager
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.backend.str

/** Changing the password from ProfileEditPasswordAct. */
class ProfileEditPasswordActTest : BackendTest() {

    private fun open(email: String): ProfileEditPasswordAct {
        signIn(email)
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileEditPasswordAct::class.java)
            .putExtra("extra-email", email)
        return Robolectric.buildActivity(ProfileEditPasswordAct::class.java, intent).setup().get()
    }

    private fun ProfileEditPasswordAct.send(old: String, new: String): String? {
        findViewById<EditText>(R.id.et_old_password_change_password).setText(old)
        findViewById<EditText>(R.id.et_new_password_change_password).setText(new)
        // The confirmation always equals the new password, so a mismatch between the two is never
        // the reason for a refusal here.
        findViewById<EditText>(R.id.et_new_password_confirmed_change_password).setText(new)
        ShadowToast.reset()
        findViewById<Button>(R.id.btn_update_change_password).performClick()
        // Waits for either outcome, a toast on refusal or a started activity on success; send
        // returns null if no toast was shown.
        idleUntil { ShadowToast.getTextOfLatestToast() != null || shadowOf(this).peekNextStartedActivity() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aWrongCurrentOrShortNewPasswordIsRefusedThenTheChangeSignsOut() {
        val act = open("guru@pohuwato.sch.id")
        assertEquals("Kata sandi lama salah", act.send("salah1234", "rahasia456"))
        assertEquals("Kata sandi minimal 7 karakter", act.send("rahasia123", "rahasi"))
        // After both refusals the stored password still holds its original value.
        assertEquals("rahasia123", backend.state.find("users", "u-guru")!!.str("password"))

        act.send("rahasia123", "rahasia456")
        assertEquals("rahasia456", backend.state.find("users", "u-guru")!!.str("password"))
        val intro = shadowOf(act).nextStartedActivity
        assertEquals(IntroAct::class.java.name, intro.component?.className)
        assertEquals(3, intro.getIntExtra("load_from", 0))
        assertEquals("", PreferenceManager.getInstance().getString("token", ""))
    }
}
