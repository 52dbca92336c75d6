package mam.reader.ilibrary.webview.chrome

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import mam.reader.ilibrary.webview.WebViewAct

/**
 * Opens [url] in the device's browser as soon as it is built; with no browser, in WebViewAct
 * under [title].
 */
class OpenBrowserHelper(activity: Activity, url: String?, title: String) {
    init {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.orEmpty())))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(activity, WebViewAct::class.java).putExtra("title", title).putExtra("url", url)
            )
        }
    }
}
