/*
 * Tests editing the profile on ProfileEditAct and logging out, checking each change both on screen
 * and in the backend's stored users and files. open signs in and waits until the email field shows
 * the signed-in address, which marks the profile as loaded before any field is touched. Text
 * fields open bottom sheets found through sheet, while the district and the photo go through
 * result-returning screens whose recorded intents the test answers itself. The logout test checks
 * that the server no longer knows the token and that the stored token and user id are cleared.
 */
package mam.reader.ilibrary.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvivio.core.preference.PreferenceManager
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetWithAutoCompleteTextView
import mam.reader.ilibrary.dialog.BottomSheetWithEditText
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.str
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Editing one's profile and logging out from ProfileEditAct, against the backend stand-in. */
class ProfileEditActTest : BackendTest() {

    private fun open(email: String = "siswa@pohuwato.sch.id"): ProfileEditAct {
        signIn(email)
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileEditAct::class.java)
        val act = Robolectric.buildActivity(ProfileEditAct::class.java, intent).setup().get()
        // The email field is filled from the loaded profile, so waiting for it keeps later clicks
        // from acting on an empty form.
        idleUntil { act.findViewById<TextView>(R.id.et_email).text.toString() == email }
        return act
    }

    /**
     * find returns null for an unknown id, and the !! turns that into an immediate failure here.
     */
    private fun user(id: String) = backend.state.find("users", id)!!

    private inline fun <reified T : DialogFragment> Activity.sheet(): T {
        // Idling the main looper first lets a sheet shown by the preceding click attach before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast limits this helper to ProfileEditAct, and single() fails when zero or several
        // sheets of type T are present.
        return (this as ProfileEditAct).supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    @Test
    fun aFieldEditedInItsSheetIsSavedOnTheServer() {
        val act = open()
        act.findViewById<TextView>(R.id.et_full_name).performClick()
        val name = act.sheet<BottomSheetWithEditText>().requireView()
        // The sheet opens prefilled with the current name, read from the loaded profile.
        assertEquals("Rina Siswa", name.findViewById<EditText>(R.id.et_input_text).text.toString())
        name.findViewById<EditText>(R.id.et_input_text).setText("Rina Pratiwi")
        name.findViewById<Button>(R.id.btn_yes).performClick()
        idleUntil { act.findViewById<TextView>(R.id.et_full_name).text.toString() == "Rina Pratiwi" }
        assertEquals("Rina Pratiwi", user("u-siswa").str("name"))

        act.findViewById<TextView>(R.id.et_gender_user).performClick()
        val gender = act.sheet<BottomSheetWithAutoCompleteTextView>().requireView()
        gender.findViewById<AutoCompleteTextView>(R.id.act_input_text).setText("Laki-laki")
        gender.findViewById<Button>(R.id.btn_yes).performClick()
        idleUntil { act.findViewById<TextView>(R.id.et_gender_user).text.toString() == "Laki-laki" }
        // The screen shows the label picked while the server keeps a short code, so this pair of
        // assertions checks the mapping between them.
        assertEquals("L", user("u-siswa").str("gender"))
    }

    @Test
    fun theDistrictPickedIsSaved() {
        val act = open("guru@pohuwato.sch.id")
        act.findViewById<TextView>(R.id.et_district).performClick()
        val request = shadowOf(act).nextStartedActivityForResult
        // The picker receives the current district name as an extra.
        assertEquals("Paguat", request.intent.getStringExtra("district_name"))
        val picker = Robolectric.buildActivity(ProfileEditDistrictAct::class.java, request.intent)
            .setup().windowFocusChanged(true).get()
        val district = picker.findViewById<AutoCompleteTextView>(R.id.act_input_text)
        idleUntil { district.adapter != null }
        district.requestFocus()
        district.setText("popa")
        // Typing narrows the suggestions; waiting for exactly one row makes the single DPAD_DOWN
        // below land on the wanted district.
        idleUntil { district.adapter?.count == 1 }
        district.showDropDown()
        shadowOf(Looper.getMainLooper()).idle()
        // DPAD_DOWN highlights the first suggestion and ENTER selects it, as a hardware keyboard
        // would; each key is sent as a down and an up event.
        for (key in listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER)) {
            district.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
            district.onKeyUp(key, KeyEvent(KeyEvent.ACTION_UP, key))
        }
        picker.findViewById<Button>(R.id.btn_yes).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // The picker's own result is passed back to the profile screen, which then saves the
        // district and shows its name.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idleUntil { act.findViewById<TextView>(R.id.et_district).text.toString() == "Popayato" }
        assertEquals("d-3", user("u-guru").str("districtId"))
    }

    @Test
    fun aPickedPhotoIsCompressedUploadedAndBecomesTheAvatar() {
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "foto.jpg")
        // Writes a real 64 by 64 JPEG into the cache so the upload path has actual image bytes to
        // compress.
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // Camera permission is granted up front so the avatar menu is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val act = open()

        act.findViewById<View>(R.id.ib_change_avatar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals("android.provider.action.PICK_IMAGES", pick.intent.action)
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // The avatar file id appears on the user only after the upload completes, so it signals
        // that the whole round trip is done.
        idleUntil { user("u-siswa").str("avatarFileId") != null }
        val file = backend.state.find("files", user("u-siswa").str("avatarFileId"))!!
        assertEquals("images/avatars", file.str("folder"))
        assertTrue(file.str("name")!!.endsWith(".jpg") && file.str("content")!!.isNotEmpty())
    }

    @Test
    fun loggingOutEndsTheSessionClearsItAndOpensTheIntro() {
        val act = open()
        // The token is read before logging out so the server can be asked afterwards whether it
        // still maps to a user.
        val token = PreferenceManager.getInstance().getString("token", "")!!
        act.findViewById<Button>(R.id.btn_logout).performClick()
        act.sheet<BottomSheetFragment>().requireView().findViewById<Button>(R.id.btn_yes).performClick()

        // peek leaves the recorded intent in place, so nextStartedActivity on the next line still
        // returns it.
        idleUntil { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(IntroAct::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
        assertNull(backend.state.userForToken(token))
        assertEquals("", PreferenceManager.getInstance().getString("token", ""))
        assertEquals("", PreferenceManager.getInstance().getString("user_id", ""))
        assertTrue(act.isFinishing)
    }
}
