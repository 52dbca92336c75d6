/*
 * Checks that Robolectric creates GlobalApp as the application and that Koin is running by then.
 * It also checks that IntroAct shows its login and register buttons. Unlike the backend tests, it
 * uses no test backend.
 */
package mam.reader.ilibrary

import android.widget.Button
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ismspohuwato.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() {
        // Koin is stopped so the application created for the next test can start it again.
        stopKoin()
    }

    @Test
    fun appStartsAndIntroOffersLoginAndRegister() {
        assertEquals(GlobalApp::class.java, RuntimeEnvironment.getApplication().javaClass)
        assertNotNull(GlobalContext.getOrNull())
        val activity = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        assertEquals("Masuk", activity.findViewById<Button>(R.id.btn_login).text.toString())
        assertEquals("Daftar", activity.findViewById<Button>(R.id.btn_register).text.toString())
    }
}
