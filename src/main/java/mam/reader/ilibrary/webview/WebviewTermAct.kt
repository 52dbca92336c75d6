/*
 * Shows either the terms of condition or the privacy policy in a WebView and asks the user to
 * accept or decline. setupUI reads the "load_from" code, makes the status bar transparent with
 * content drawn behind it, sets the title, loads the page and wires the buttons. The title and URL
 * choices both depend on loadFrom, so the extras must be read first. The accept button is enabled
 * once the enclosing scroll view is scrolled to its bottom. Accepting finishes with RESULT_OK,
 * while back and decline finish without setting a result, which leaves the caller with the
 * canceled default.
 */
package mam.reader.ilibrary.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.utils.CustomWebViewClient
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.databinding.ActivityWebviewTermBinding
import mam.reader.ismspohuwato.R
import okhttp3.internal.toHexString

class WebviewTermAct : BaseBindingActivity() {

    /**
     * The value 201 selects the terms page and title; any other value selects the privacy policy,
     * including the default 0 used when the extra is absent.
     */
    private var loadFrom = 0

    private val binding: ActivityWebviewTermBinding by viewBinding(CreateMethod.INFLATE)

    override fun statusBarColor(): Int {
        return 0
    }

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        transparentStatusBar()
        initExtras()
        initView()
        initWebView()
        initOnClick()
    }

    private fun initExtras() {
        if (intent.extras != null && intent.hasExtra("load_from")) {
            loadFrom = intent.getIntExtra("load_from", 0)
        }
    }

    /**
     * Sets or clears the given bits without touching other flags; for example, flags 0b0110 with
     * bits 0b0100 turned off gives 0b0010.
     */
    private fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // Assigning the attributes back is what makes the window apply the changed flags.
        win.attributes = winParams
    }

    @Suppress("deprecation")
    private fun transparentStatusBar() {
        // The translucent flag is cleared so that the transparent status bar color set below takes
        // effect. The layout flags let content extend under the status bar while keeping insets
        // stable.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    private fun initView() {
        binding.apply {
            // The title follows the same 201 rule as the URL in initWebView.
            toolbarTitle.text = if (loadFrom == 201) {
                getString(R.string.label_term_of_condition)
            } else {
                getString(R.string.label_privacy_policy)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        val finalUrl = if (loadFrom == 201) {
            AppConfig.TERM_OF_CONDITION
        } else {
            AppConfig.TERM_OF_PRIVACY_POLICY
        }

        val colorVersion = resources.getColor(R.color.colorPrivacyPolicyFont, resources.newTheme()).toHexString().substring(2)

        val script = "javascript:document.getElementsByClassName('MsoNormal')[0].insertAdjacentHTML(\"beforeBegin\", \"" + """
            <p class=\"MsoNormal\" style=\"margin-left:3.3pt;margin-bottom:8.0pt;text-align:justify\">
            <b>
            <span style=\"font-size:14.0pt;font-family:&quot;Arial&quot;,&quot;sans-serif&quot;;color:#$colorVersion\">
            Versi Android 1.1.0
            </span>
            </b>
            </p>
        """.trimIndent() + "\")"

        with(binding.webviewTerm) {
            binding.mpProgress.max = 100
            webViewClient = object : CustomWebViewClient(
                binding.mpProgress,
                finalUrl,
                false,
                binding.webviewTerm
            ) {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            settings.apply {
                javaScriptEnabled = true
                setDisplayZoomControls(true)
                domStorageEnabled = true
                databaseEnabled = true
            }
            binding.webviewTerm.loadUrl(finalUrl)

            // The view-tree listener fires on every scroll of the enclosing scroll view.
            binding.scWebviewTerm.viewTreeObserver.addOnScrollChangedListener {
                val view1: View = binding.scWebviewTerm.getChildAt(0)
                // The diff is the distance still left to scroll; for example, a child bottom of
                // 3000, a height of 1200 and a scrollY of 1800 give 0, so the bottom has been
                // reached.
                val diff: Int =
                    view1.bottom - (binding.scWebviewTerm.height + binding.scWebviewTerm
                        .scrollY)

                // if diff is zero or less, then the bottom has been reached
                if (diff <= 0) {
                    // Nothing here disables the button again, so once the bottom is reached it
                    // stays enabled; the null background drops its drawable.
                    binding.btnAcceptTerm.isEnabled = true
                    binding.btnAcceptTerm.background = null
                }
            }
        }
    }

    private fun initOnClick() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        binding.btnDeclineTerm.setOnClickListener {
            finish()
        }
        binding.btnAcceptTerm.setOnClickListener {
            // RESULT_OK is the only signal to the caller that the shown document was accepted.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        binding.webviewTerm.destroy()
        binding.webviewTerm.clearHistory()
        binding.webviewTerm.clearCache(true)
        super.onDestroy()
    }
}
