/*
 * Shows a web page whose address and toolbar title come from the launch intent. setupUI reads the
 * "title" and "url" extras, builds the toolbar, reads the order flag, then configures the WebView
 * and loads the page. When the user leaves through the system back action or the toolbar home
 * button and the order flag is set, two refresh notices are sent before the activity finishes.
 * onDestroy clears the WebView's history and cache and then destroys it.
 */
package mam.reader.ilibrary.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.CustomWebChromeClient
import com.zalvivio.core.utils.CustomWebViewClient
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.view.BaseBindingActivity
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.ActivityWebViewBinding
import mam.reader.ismspohuwato.R

class WebViewAct : BaseBindingActivity() {

    private val binding: ActivityWebViewBinding by viewBinding(CreateMethod.INFLATE)

    private val compositeDisposable = CompositeDisposable()

    private lateinit var title: String
    private lateinit var url: String
    private val customTabHelper by lazy { CustomTabHelper() }

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance and lasts for the process; a
         * launch without "order_process" resets it to false.
         */
        private var orderProcess = false
    }

    override fun statusBarColor(): Int {
        return 0
    }

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        // Missing extras become empty strings through orEmpty, so title and url are never null
        // when the toolbar and WebView use them.
        title = intent.extras?.getString("title").orEmpty()
        url = intent.extras?.getString("url").orEmpty()

        setupToolbar(
            R.id.toolbar,
            hasBackButton = true,
            title = title,
            toolbarTextColor = R.color.white,
            elevationOpt = 4.0f
        )

        // initExtras must run during setup because both exit paths read orderProcess to decide
        // whether to send the refresh notices.
        initExtras()
        initWebView(url)
    }

    override fun onBackPressed() {
        if (orderProcess) {
            // Both refresh notices go out only when this launch carried order_process set to true.
            sendNotify("Donation Box List Refresh", true)
            sendNotify("Order Box List Refresh", true)
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (orderProcess) {
                sendNotify("Donation Box List Refresh", true)
                sendNotify("Order Box List Refresh", true)
            }
            // Replaces the shown page with a blank one before the activity finishes.
            binding.webview.loadUrl("about:blank")
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initExtras() {
        // Without the extra, the shared flag is reset so that a true value from an earlier launch
        // does not carry into this one.
        if (intent.hasExtra("order_process")) {
            orderProcess = intent.getBooleanExtra("order_process", false)
        } else {
            orderProcess = false
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(finalUrl: String) {
        with(binding.webview) {
            // The bar gets a range of 0 to 100 before it is handed to both clients, which receive
            // it for progress display.
            binding.mpProgress.max = 100
            webViewClient = CustomWebViewClient(
                binding.mpProgress, finalUrl, false, binding.webview
            )
            webChromeClient = CustomWebChromeClient(this@WebViewAct, binding.mpProgress, null)
            settings.apply {
                // JavaScript, DOM storage and database storage are all enabled for the loaded
                // page; the JavaScript lint warning is suppressed on the method.
                javaScriptEnabled = true
                setDisplayZoomControls(true)
                domStorageEnabled = true
                databaseEnabled = true
            }
            binding.webview.loadUrl(finalUrl)
        }


    }

    override fun onDestroy() {
        // History and cache are cleared first because the WebView cannot be used after destroy;
        // passing true to clearCache also removes disk files.
        binding.webview.clearHistory()
        binding.webview.clearCache(true)
        binding.webview.destroy()
        super.onDestroy()
    }
}
