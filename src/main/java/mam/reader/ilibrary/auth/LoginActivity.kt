/*
 * Runs an email and password login screen. RxJava streams over the two fields enable the next
 * button, and a click sends the credentials to AuthViewModel only when the connectivity listener
 * last reported internet. Every result comes back through one observed LiveData and is dispatched
 * on its code: -1 toggles the spinner, 1 is a successful sign-in, 0 a failure and 2 a resent
 * verification email. A success is checked against AppConfig.organizationId before tokens go into
 * PreferenceManager and LandingPageAct opens in a new task. Connectivity is listened to between
 * onStart and onStop, and the Rx subscriptions are kept until onDestroy.
 */
package mam.reader.ilibrary.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.zalvivio.ilibrarycore.model.ResendEmailResponse
import com.github.ybq.android.spinkit.style.Circle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.regex.Pattern
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import mam.reader.ilibrary.databinding.ActivityLoginBinding
import mam.reader.ilibrary.dialog.BottomSheetConfirm
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody

class LoginActivity : BaseBindingActivity(), ConnectivityProvider.ConnectivityStateListener {

    /**
     * Scoped to this activity, so the same AuthViewModel and its LiveData outlive configuration
     * changes.
     */
    private val viewModel: AuthViewModel by viewModels()

    private val binding: ActivityLoginBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Nullable and created on the first onStart, when addListener first touches it.
     */
    private val provider: ConnectivityProvider? by lazy {
        ConnectivityProvider.createProvider(applicationContext)
    }

    // 1 = connected, 2 = not connected
    private var connectionStatus = 2
    /**
     * Holds the no-internet sheet while it is showing, so onStateChange can close it once internet
     * returns; null means none is shown.
     */
    private var bottomSheet: BottomSheetFragment? = null

    /**
     * The result content is ignored: returning from RegisterAct closes this screen, finishing just
     * this activity when isRegisterNeeded is true and the whole task affinity otherwise.
     */
    private var registerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (!isRegisterNeeded) finishAffinity() else finish()
        }

    /**
     * Set to true only in the invalid_account branch, right after RegisterAct is launched.
     */
    private var isRegisterNeeded = false

    /**
     * Collects the form subscriptions so that onDestroy can drop the text listeners that hold the
     * views.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun setLayout(): View = binding.root

    /**
     * The form streams skip their initial value, so the button keeps the inactive background set
     * in initOnClick until the user has typed in both fields.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this@LoginActivity, R.color.white)
        setupToolbar(
            R.id.toolbar,
            true,
            "",
            R.color.white,
            0f
        )
        setReactiveForms()
        initOnClick()
        getResponse()
    }

    override fun statusBarColor(): Int {
        return 0
    }

    /**
     * The toolbar home arrow uses the default back handling, and every menu item is reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
        }
        return true
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * A null message both clears the error line and removes it from layout.
     */
    private fun setErrorMessage(s: String?) {
        if (s != null) {
            binding.tvError.visibility = View.VISIBLE
            binding.tvError.text = s
        } else {
            binding.tvError.text = ""
            binding.tvError.visibility = View.GONE
        }
    }

    private fun getResponse() {
        viewModel.response.observe(this) {
            // Codes match the request codes passed to the view model: 1 for login, 2 for resending
            // verification, plus 0 for failure and -1 for loading state.
            when (it.code) {
                -1 -> isLoading(it.response as Boolean)
                1 -> {
                    // After a successful sign-in the forgot-password link has no use, so it is
                    // hidden along with any earlier error.
                    binding.tvForgotPassword.visibility = View.GONE
                    setErrorMessage(null)
                    val response = it.response as AuthResponse
                    // Only an account of this app's organization goes on to doLogin. A null data
                    // or id also lands in the blocked dialog.
                    if (response.data?.organizationId != AppConfig.organizationId) {
                        val fragmentDialog = BottomSheetInfo.newInstance(
                            getString(R.string.login_blocked_not_registered_title),
                            getString(R.string.login_blocked_not_registered_desc),
                            getString(R.string.label_close)
                        )
                        // A cancelable info sheet keeps the user on the login screen after being
                        // told the account is not registered here.
                        fragmentDialog?.setCancelable(true)
                        fragmentDialog?.listener = object :
                            BottomSheetInfo.OnClickListener {
                            override fun onCancel() {
                                fragmentDialog.dismiss()
                            }
                        }
                        fragmentDialog?.show(supportFragmentManager, fragmentDialog.tag)
                    } else {
                        doLogin(response)
                    }
                }
                0 -> {
                    // A failure carries either a String, a status or message, or the raw
                    // ResponseBody of an error reply.
                    val s = it.response
                    if (s !is ResponseBody) {
                        // Only the string "400" maps to the wrong-format email message; any other
                        // string, for example a timeout text, is logged and shown as a network
                        // problem.
                        if (s as String == "400") {
                            setErrorMessage(getString(R.string.message_email_wrong_format))
                        } else {
                            log(this.javaClass.simpleName, it.response as String)
                            setErrorMessage(getString(R.string.message_network_problem_occurred))
                        }
                        isLoading(false)
                    } else {
                        // The body stream can be read only once, so its text is kept in
                        // inputString and reused for parsing and for both log calls.
                        val inputString = s.byteStream().bufferedReader().readText()
                        try {
                            // Malformed JSON makes Gson throw, which lands in the catch below and
                            // shows the generic network message.
                            with(Gson().fromJson(inputString, AuthResponse::class.java)) {
                                // A missing error or code matches none of the strings and falls
                                // through to the else branch.
                                when(this.error?.code) {
                                    "unverified_account" -> {
                                        setErrorMessage(this.error?.message)
                                        val dialogConfirm = BottomSheetConfirm.newInstance(
                                            getString(R.string.resend_email_verification),
                                            getString(R.string.resend_email_verification_descrption),
                                            getString(R.string.resend),
                                            getString(R.string.label_cancel)
                                        )

                                        dialogConfirm.listener = object : BottomSheetConfirm.OnClickListener {
                                            override fun onYes() {
                                                viewModel.resendEmailVerification(
                                                    2,
                                                    JsonObject().also {
                                                        it.addProperty("email", binding.etEmail.text.toString())
                                                    }
                                                )
                                                dialogConfirm.dismiss()
                                            }

                                            override fun onCancel() {
                                                dialogConfirm.dismiss()
                                            }
                                        }

                                        dialogConfirm.show(supportFragmentManager, dialogConfirm.tag)
                                    }
                                    "invalid_account" -> {
                                        toast(this@LoginActivity, getString(R.string.message_email_not_registered))
                                        registerLauncher.launch(
                                            Intent(this@LoginActivity, RegisterAct::class.java).apply {
                                                putExtra("email", binding.etEmail.text.toString())
                                            }
                                        )
                                        isRegisterNeeded = true
                                    }
                                    "deactivated_account" -> {
                                        setErrorMessage(this.error?.message)
                                        val fragmentDialog = BottomSheetInfo.newInstance(
                                            getString(R.string.message_account_blocked),
                                            getString(R.string.message_account_blocked_suggestion),
                                            getString(R.string.label_close)
                                        )
                                        // Not cancelable, so only the close button dismisses this
                                        // blocked-account sheet.
                                        fragmentDialog?.setCancelable(false)
                                        fragmentDialog?.listener = object :
                                            BottomSheetInfo.OnClickListener {
                                            override fun onCancel() {
                                                fragmentDialog.dismiss()
                                            }
                                        }

                                        fragmentDialog?.show(supportFragmentManager, LoginActivity::class.java.simpleName)
                                    }
                                    "invalid_password" -> {
                                        setErrorMessage(this.error?.message)
                                        isLoading(false)
                                    }
                                    else -> {
                                        log("LOGINERR", inputString)
                                        setErrorMessage(getString(R.string.message_network_problem_occurred))
                                        isLoading(false)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            log("LOGINERR", inputString)
                            setErrorMessage(getString(R.string.message_network_problem_occurred))
                            isLoading(false)
                        }
                    }
                }
                // The resend confirmation is toasted, falling back to an empty text, and the login
                // screen then closes.
                2 -> {
                    val dataMessage = it.response as ResendEmailResponse
                    toast(this@LoginActivity, dataMessage.data?.message ?: "")
                    finish()
                }
            }
        }
    }

    private fun initOnClick() {
        binding.btnNext.setBackgroundResource(R.drawable.button_inactive_round)

        binding.btnBack.setOnClickListener {
            super.onBackPressed()
        }

        binding.btnNext.setOnClickListener {
            doNext()
        }

        // Forgot password opens on top of this screen, so going back returns here.
        binding.tvForgotPassword.setOnClickListener {
            val intent = Intent(this, ForgotPasswordAct::class.java)
            startActivity(intent)
        }
    }

    /**
     * connectionStatus starts at 2, so until the provider reports a connected state a click shows
     * the no-internet sheet instead of logging in.
     */
    private fun doNext() {
        if (connectionStatus == 1)
            viewModel.login(
                1,
                JsonObject().apply {
                    addProperty("email", binding.etEmail.text.toString())
                    addProperty("password", binding.etPassword.text.toString())
                }
            )
        else showDialogNoInternet()
    }

    /**
     * Each !! throws when that field is null, after any earlier putString calls have already run.
     */
    private fun doLogin(result: AuthResponse) {
        result.data!!.let {
            PreferenceManager.getInstance().apply {
                putString("user_id", it.id!!)
                putString("refresh_token", it.refreshToken!!)
                putString("token", it.accessToken!!)
                putString("email", it.email!!)
                putString("provider", "local")
                putString("app_id", "mam.reader.ismspohuwato")
            }

            // Tells whatever started this screen for a result that the login succeeded.
            setResult(Activity.RESULT_OK)
            setLoginButtonEnabled(true)

            // CLEAR_TASK with NEW_TASK removes this screen and everything below it, so back from
            // the landing page does not return to login.
            startActivity(
                Intent(this, LandingPageAct::class.java)
                    .putExtra("load_type", 121)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun setReactiveForms() {
        val observableEmail = RxTextView.textChanges(binding.etEmail)
            .skipInitialValue()
            .map { s -> !s.isBlank() && Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), s.toString()) }
        val observableEmailSubscription = observableEmail.subscribe()
        compositeDisposable.add(observableEmailSubscription)

        val observablePassword = RxTextView.textChanges(binding.etPassword)
            .skipInitialValue()
            .map { s -> !s.isBlank() }
        val observablePasswordSubscription = observablePassword.subscribe()
        compositeDisposable.add(observablePasswordSubscription)

        // combineLatest waits until both fields have emitted once, then re-evaluates on every
        // change to either; a valid email with an empty password yields false.
        val formValidations = Observable.combineLatest(observableEmail, observablePassword,
            BiFunction<Boolean, Boolean, Boolean> { isValidEmail, isValidPassword ->
                return@BiFunction isValidEmail && isValidPassword
            })

        val formValidSubscription = formValidations.subscribe { isValid ->
            setLoginButtonEnabled(isValid)
        }
        compositeDisposable.add(formValidSubscription)
    }

    /**
     * Keeps the enabled state and the background drawable in step so the button never looks active
     * while disabled.
     */
    private fun setLoginButtonEnabled(isValid: Boolean) {
        binding.btnNext.isEnabled = isValid
        binding.btnNext.setBackgroundResource(
            if (isValid)
                R.drawable.button_primary_round
            else R.drawable.button_inactive_round
        )
    }

    /**
     * Listening only while started means state changes made during onStop are missed, and
     * connectionStatus keeps its last value.
     */
    override fun onStart() {
        super.onStart()
        provider?.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        provider?.removeListener(this)
    }

    /**
     * Any state without usable internet maps to 2; when internet comes back, a no-internet sheet
     * that is still open is closed.
     */
    override fun onStateChange(state: ConnectivityProvider.NetworkState) {
        connectionStatus = if (state.hasInternet()) {
            bottomSheet?.dismiss()
            bottomSheet = null
            1
        } else {
            2
        }
    }

    /**
     * Only a ConnectedState whose hasInternet is true counts; every other state subtype counts as
     * offline.
     */
    private fun ConnectivityProvider.NetworkState.hasInternet(): Boolean {
        return (this as? ConnectivityProvider.NetworkState.ConnectedState)?.hasInternet == true
    }

    /**
     * Retry reruns doNext, which opens a fresh sheet if still offline; cancel clears the sheet and
     * resets the button from its loading look.
     */
    private fun showDialogNoInternet() {
        bottomSheet = BottomSheetFragment.newInstance(
            getString(R.string.no_internet_connection),
            getString(R.string.no_internet_connection_desc),
            getString(R.string.try_again),
            getString(R.string.close)
        ).apply {
            this?.setCancelable(false)
            this?.listener = object :
                BottomSheetFragment.OnClickListener {
                override fun onYes() {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                    doNext()
                }

                override fun onCancel() {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                    isLoading(false)
                }
            }
        }
        bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
    }

    /**
     * true shows a spinning Circle in the button and disables it; false re-enables it with the
     * primary look without checking the form streams.
     */
    private fun isLoading(status: Boolean) {
        if (status) {
            val margin = resources.getDimension(R.dimen.distance_0_3)
            val size = resources.getDimension(R.dimen.distance_25dp)

            val drawable = Circle().apply {
                // setCompoundDrawables uses the drawable's own bounds, so they must be set here or
                // the spinner would have no size.
                setBounds(0, 0, size.toInt(), size.toInt())
                setScale(margin)
                setColor(ContextCompat.getColor(this@LoginActivity, R.color.mocoColorPrimary))
                start()
            }

            binding.btnNext.isEnabled = false
            binding.btnNext.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnNext.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.mocoColorPrimary))
            binding.btnNext.setCompoundDrawables(drawable, null, null, null)
        } else {
            binding.btnNext.isEnabled = true
            binding.btnNext.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnNext.setTextColor(ContextCompat.getColor(this@LoginActivity, android.R.color.white))
            binding.btnNext.setCompoundDrawables(null, null, null, null)
        }
    }
}
