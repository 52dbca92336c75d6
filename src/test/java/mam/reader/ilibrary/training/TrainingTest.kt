/*
 * Tests online trainings end to end: the list and its sort, the detail and description screens,
 * registering for free and paid trainings, a user's tickets, and an attachment download. Screens
 * are chained through next, which takes the intent the current activity just started, checks its
 * target class and builds that activity from it, so each step runs on what the previous screen
 * actually sent. Where a screen's work is reached only through its view model, the test gets the
 * TrainingViewModel from Koin, observes its response LiveData and tells answers apart by the code
 * passed with each request. Registrations are checked directly in the backend's
 * trainingParticipants table.
 */
package mam.reader.ilibrary.training

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.Constant
import com.zalvivio.ilibrarycore.model.DetailStudentScheduleModel
import com.zalvivio.ilibrarycore.model.ScheduleStudentModel
import com.zalvivio.ilibrarycore.model.TrainingModel
import com.google.gson.JsonObject
import com.zalvivio.ilibrarycore.services.DownloadServicesFile
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.dialog.BottomSheetWithChoice
import mam.reader.ilibrary.training.fragment.TrainingVideoFragment
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Online trainings against the backend stand-in: browse, register, tickets, attachments. */
class TrainingTest : BackendTest() {

    /**
     * visible() attaches the window so rows get measured and laid out, which rows relies on when
     * it reads child views.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().visible().get()

    private fun <T : Activity> Activity.next(type: Class<T>): T {
        // Consumes the recorded intent, and the assertion fails early if the previous click
        // started a different screen.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return open(type, intent)
    }

    /** The texts of the rows of [list] once it holds [count] rows. */
    private fun rows(list: RecyclerView, count: Int): List<String> {
        // The child count must match as well, because the texts are read from attached child views
        // rather than from the adapter's data.
        idleUntil { list.adapter!!.itemCount == count && list.childCount == count }
        // Child order is taken as row order, which holds while every row is on screen without
        // scrolling.
        return (0 until count).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    /**
     * Looks up rvContent inside the view with id [include], not anywhere on the screen.
     */
    private fun Activity.list(include: Int) = findViewById<View>(include).findViewById<RecyclerView>(R.id.rvContent)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only the id is set on the model passed in; the screen loads the rest, and the pager turning
     * visible marks that load as finished.
     */
    private fun detail(id: String): DetailTrainingAct {
        val act = open(DetailTrainingAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), DetailTrainingAct::class.java).putExtra("item", TrainingModel.Data(id = id)))
        idleUntil { act.findViewById<View>(R.id.view_pager_training).visibility == View.VISIBLE }
        return act
    }

    /** Registers from the detail of training [id]; returns the form after its register tap. */
    private fun register(id: String): AddParticipantTrainingAct {
        // The register tap comes after the detail has loaded, because detail waits for that before
        // returning.
        val form = detail(id).apply { findViewById<View>(R.id.btn_register).performClick() }
            .next(AddParticipantTrainingAct::class.java)
        form.findViewById<EditText>(R.id.et_name).setText("Rina Siswa")
        form.findViewById<EditText>(R.id.et_number).setText("081234567890")
        form.findViewById<EditText>(R.id.et_address).setText("Jl. Trans Sulawesi 1, Marisa")
        // The form is returned right after submission, so each caller waits for its own outcome:
        // an info sheet, a toast or the payment screen.
        form.findViewById<View>(R.id.btn_register).performClick()
        return form
    }

    /**
     * True when the backend holds a participant row pairing this training with the student user's
     * id.
     */
    private fun registered(trainingId: String) = backend.state.table("trainingParticipants")
        .any { it.get("trainingId").asString == trainingId && it.get("userId").asString == "u-siswa" }

    @Test
    fun trainingsSortedByPaidOpenToTheirScheduleAndDescription() {
        signIn()
        val screen = open(MoreTrainingListAct::class.java)
        val list = screen.list(R.id.inc_rv_training)
        // All three trainings show before sorting; choice 2 on the sort sheet leaves only the paid
        // one.
        assertEquals(listOf("Literasi Digital", "Menulis Cerpen", "Bercerita untuk Anak"), rows(list, 3))

        shadowOf(screen).clickMenuItem(R.id.menu_sort)
        idleUntil { screen.supportFragmentManager.fragments.any { it is BottomSheetWithChoice && it.view != null } }
        val sheet = screen.supportFragmentManager.fragments.first { it is BottomSheetWithChoice }.requireView()
        sheet.findViewById<View>(R.id.tv_choice_2).performClick()
        sheet.findViewById<View>(R.id.btn_yes).performClick()
        // rows waits for exactly one row, which also covers the time the reload takes.
        assertEquals(listOf("Literasi Digital"), rows(list, 1))

        list.getChildAt(0).performClick()
        val detail = screen.next(DetailTrainingAct::class.java)
        idleUntil { detail.findViewById<View>(R.id.view_pager_training).visibility == View.VISIBLE }
        assertEquals("Berbayar", detail.text(R.id.tv_price))
        assertEquals("Rp 50.000", detail.text(R.id.tv_class_level))
        assertEquals("Literasi Digital - Sumber Terpercaya", detail.text(R.id.tv_subject))

        detail.findViewById<View>(R.id.tv_description).performClick()
        val description = detail.next(DetailDescriptionTrainingAct::class.java)
        assertEquals("Cara memilah sumber bacaan di internet.", description.text(R.id.tv_description))
    }

    @Test
    fun freeTrainingRegistersOnceThenSaysAlreadyRegistered() {
        signIn()
        val form = register("tr-dongeng")
        // A free training registers at once and confirms with an info sheet; its btn_cancel closes
        // the form.
        idleUntil { form.supportFragmentManager.fragments.any { it is BottomSheetInfo && it.view != null } }
        assertTrue(registered("tr-dongeng"))
        form.supportFragmentManager.fragments.first { it is BottomSheetInfo }.requireView()
            .findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(form.isFinishing)

        register("tr-dongeng")
        // Registering again for the same training is answered with this toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Anda sudah terdaftar di pelatihan ini" }
    }

    @Test
    fun registerTappedBeforeTheDetailArrivesDoesNothingUntilItHas() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailTrainingAct::class.java)
            .putExtra("item", TrainingModel.Data(id = "tr-dongeng"))
        // The stand-in answers no request while its state is held: the detail is still on its way.
        val act = synchronized(backend.state) {
            open(DetailTrainingAct::class.java, intent).apply { findViewById<View>(R.id.btn_register).performClick() }
        }
        // Nothing was started, because the detail had not arrived when register was tapped.
        assertNull(shadowOf(act).nextStartedActivity)
        idleUntil { act.findViewById<View>(R.id.view_pager_training).visibility == View.VISIBLE }
        // Once the detail has loaded, the same tap opens the registration form.
        act.findViewById<View>(R.id.btn_register).performClick()
        act.next(AddParticipantTrainingAct::class.java)
    }

    @Test
    fun paidTrainingAsksForAPaymentAndStaysUnpaid() {
        signIn()
        // For a paid training the form leads to payment selection instead of an info sheet,
        // carrying the training id.
        val payment = register("tr-literasi").next(TrainingSelectPaymentAct::class.java)
        assertEquals("tr-literasi", payment.intent.getStringExtra("training_id"))
        val groups = payment.list(R.id.inc_rv_training_select)
        assertEquals(listOf("Bank Transfer", "Ewallets Payment"), rows(groups, 2))
        // Each group row lists its methods inside ll_methods; the first child of the first group
        // is the bank method clicked here.
        val bank = groups.getChildAt(0).findViewById<ViewGroup>(R.id.ll_methods).getChildAt(0) as TextView
        assertEquals("Transfer Bank BRI", bank.text.toString())
        bank.performClick()
        // Choosing a method finishes the payment screen, yet no participant row is added, so the
        // training stays unpaid.
        idleUntil { payment.isFinishing }
        assertFalse(registered("tr-literasi"))

        val viewModel = get<TrainingViewModel>(TrainingViewModel::class.java)
        var answer: ResponseHelper? = null
        // observeForever has no lifecycle owner, so this observer stays registered for the rest of
        // the test.
        viewModel.response.observeForever { if (it.code == 0) answer = it }
        viewModel.registTraining(1, JsonObject().apply {
            add("data", JsonObject().apply {
                // The training id travels in the school_grade_id attribute of the request body.
                add("attributes", JsonObject().apply { addProperty("school_grade_id", "tr-literasi") })
            })
        })
        idleUntil { answer != null }
        assertEquals("402", answer!!.response)
    }

    @Test
    fun myTicketsListTheSchedulesWithTheirDetailAndParticipants() {
        signIn("guru@pohuwato.sch.id")
        val screen = open(MoreMyTrainingListAct::class.java)
        val list = screen.list(R.id.inc_rv_my_training_list)
        assertEquals(listOf("Menulis Cerpen - Menyusun Alur", "Menulis Cerpen - Menghidupkan Tokoh"), rows(list, 2))
        list.getChildAt(0).performClick()
        val ticket = shadowOf(screen).nextStartedActivity
        assertEquals("mam.reader.ilibrary.training.DetailTrainingTicketAct", ticket.component?.className)
        assertEquals("sc-cerpen-1", ticket.getStringExtra("ticket_training_id"))

        // The ticket's screen (DetailTrainingTicketAct) joins with the profile screen; its requests:
        val viewModel = get<TrainingViewModel>(TrainingViewModel::class.java)
        val answers = mutableMapOf<Int, Any?>()
        // Answers are keyed by the code each call passes, 1 for the detail and 2 for the
        // participants, so both can be read from one LiveData.
        viewModel.response.observeForever { answers[it.code] = it.response }
        viewModel.getDetailStudentSchedules(1, "sc-cerpen-1")
        viewModel.getScheduleStudentList(2, "sc-cerpen-1", 10, 0)
        // The two requests may answer in either order; the wait ends only when both codes are
        // present.
        idleUntil { 1 in answers && 2 in answers }
        val detail = (answers[1] as DetailStudentScheduleModel).data
        assertEquals("https://meet.pohuwato.sch.id/cerpen-1", detail.onlineMeetingUrl)
        assertEquals(1, detail.studentCount)
        assertEquals(listOf("Budi Guru"), (answers[2] as ScheduleStudentModel).data.map { it.name })
    }

    @Test
    fun attachmentDownloadsIntoTheAppsFilesAndTheVideoTabOpens() {
        signIn("guru@pohuwato.sch.id")
        // Storage permission is granted before the screen starts so the download is not stopped by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = open(TrainingAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), TrainingAct::class.java).putExtra("training_id", "sc-cerpen-1"))
        val list = screen.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { list.childCount == 1 }
        // Each attachment row is itself a TextView, hence the cast.
        assertEquals("Ringkasan Alur Cerita.txt", (list.getChildAt(0) as TextView).text.toString())
        list.getChildAt(0).performClick()

        // The click only starts DownloadServicesFile; Robolectric records the intent without
        // running it, so the test builds and runs the service itself.
        val download = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadServicesFile::class.java.name, download.component?.className)
        // startCommand delivers the recorded intent to the created service with flags 0 and start
        // id 1, which performs the download.
        Robolectric.buildService(DownloadServicesFile::class.java, download).create().startCommand(0, 1)
        // The target path comes from the app_name extra on the service intent, with the
        // attachment's name as the file name.
        val file = File(Constant.fileDirectory(download.getStringExtra("app_name")!!), "Ringkasan Alur Cerita.txt")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Berkas selesai diunduh" }
        // Reading the file after the completion toast checks that the service wrote the attachment
        // text served by the backend.
        assertEquals("Alur cerita: pengenalan, konflik, puncak, penyelesaian.", file.readText())

        // Selecting the second tab should move the pager to item 1 and create the video fragment.
        screen.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idleUntil { screen.supportFragmentManager.fragments.any { it is TrainingVideoFragment && it.view != null } }
        assertEquals(1, screen.findViewById<ViewPager2>(R.id.view_pager).currentItem)
    }
}
