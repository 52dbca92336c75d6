package com.zalvivio.core.utils

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows progress while webView loads a page and webView once it has. When openLinksOutside, a
 * link to another address than url opens in the device's browser; otherwise every link opens in
 * webView.
 */
open class CustomWebViewClient(
    private val progress: View?,
    private val url: String,
    private val openLinksOutside: Boolean,
    private val webView: WebView
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progress?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progress?.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val target = request?.url ?: return false
        if (!openLinksOutside || target.toString() == url) return false
        webView.context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(target.toString()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return true
    }
}
