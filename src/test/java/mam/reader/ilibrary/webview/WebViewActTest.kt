/*
 * Runs two Robolectric tests on the web screens. The first gives WebViewAct a title and a URL,
 * then checks the action bar's title and the URL that the WebView's shadow loaded last. The second
 * opens WebviewTermAct with a "load_from" extra and checks that accept starts disabled. It then
 * fires the scroll view's scroll-changed listeners and clicks accept, expecting the screen to
 * finish with RESULT_OK.
 */
package mam.reader.ilibrary.webview

import android.app.Activity
import android.content.Intent
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.ScrollView
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.BackendTest
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Web pages: one page with its title, and the terms that are accepted once read to the end. */
class WebViewActTest : BackendTest() {

    @Test
    fun aPageIsShownUnderItsTitle() {
        val intent = Intent().putExtra("title", "Kebijakan Privasi").putExtra("url", AppConfig.TERM_OF_PRIVACY_POLICY)
        val act = Robolectric.buildActivity(WebViewAct::class.java, intent).setup().get()

        assertEquals("Kebijakan Privasi", act.supportActionBar?.title)
        assertEquals(AppConfig.TERM_OF_PRIVACY_POLICY, shadowOf(act.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun theTermsAreAcceptedOnceReadToTheEnd() {
        val intent = Intent().putExtra("load_from", 201)
        val act = Robolectric.buildActivity(WebviewTermAct::class.java, intent).setup().get()
        val accept = act.findViewById<Button>(R.id.btn_accept_term)
        assertFalse(accept.isEnabled)

        // The page (empty here) is scrolled to its end: the window reports the scroll.
        val observer = act.findViewById<ScrollView>(R.id.sc_webview_term).viewTreeObserver
        // ViewTreeObserver's dispatchOnScrollChanged is not public, so reflection makes it
        // callable before it is invoked. It runs every scroll-changed listener the screen
        // registered on this observer.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(observer)
        accept.performClick()

        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
    }
}
