/*
 * Holds the page's full-screen view and its callback between onShowCustomView and
 * onHideCustomView, attaching the view over the whole decor view, so that the hide call can detach
 * that same view and tell the page it was closed.
 */
package com.zalvivio.core.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zalvivio.core.interfaces.ToggledFullscreen

/**
 * Moves progress with the page's loading (hidden at 100) and shows a page's full-screen video
 * over activity, telling fullscreenListener (if any) when it enters and leaves full screen.
 */
class CustomWebChromeClient(
    private val activity: Activity,
    private val progress: ProgressBar?,
    private val fullscreenListener: ToggledFullscreen?
) : WebChromeClient() {

    /**
     * Not null only while a full-screen view is attached; it blocks a second show and is what
     * onHideCustomView checks first.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progress?.progress = newProgress
        progress?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // A second request while one view is shown is refused at once through its own callback,
        // and the first view stays in place.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        (activity.window.decorView as ViewGroup).addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        fullscreenListener?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        val view = customView ?: return
        (activity.window.decorView as ViewGroup).removeView(view)
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        fullscreenListener?.toggledFullscreen(false)
    }
}
