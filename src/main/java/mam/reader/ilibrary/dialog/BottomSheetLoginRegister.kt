/*
 * Shows a bottom sheet that offers Google sign-in or a separate email screen, in either login or
 * register mode, and on a Google success stores the session and opens the landing screen. A Google
 * tap disables the buttons and calls loginWithGoogle, which reuses a cached account or launches
 * the sign-in intent. checkEmailGoogle then hands the server auth code to getGoogleAccessToken,
 * which trades it for an access token over HTTP and passes that token to
 * AuthViewModel.loginGoogle. The reply comes back through the LiveData observed in getResponse,
 * which checks the organization and calls doLogin. loginState must be read from the arguments in
 * onCreateView before onViewCreated uses it, and every failure path calls setButtonsEnabled(true)
 * so the user can retry.
 */
package mam.reader.ilibrary.dialog

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.fragment.app.viewModels

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.reclaimMemory
import com.zalvivio.core.utils.toast
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject

import java.io.IOException

import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.auth.LoginActivity
import mam.reader.ilibrary.auth.RegisterAct
import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import mam.reader.ilibrary.databinding.DialogBottomSheetLoginRegisterBinding
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.webview.WebviewTermAct
import mam.reader.ismspohuwato.R

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import com.zalvivio.core.preference.PreferenceManager

class BottomSheetLoginRegister : BottomSheetDialogFragment() {

    /**
     * Inflated by the delegate; onCreateView returns its root as the fragment's view.
     */
    private val binding: DialogBottomSheetLoginRegisterBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * The ViewModel belongs to this fragment but is built with the activity's default factory.
     */
    private val viewModel: AuthViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    /**
     * Set only in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var loginState: DialogLoginState
    private var signInClient: GoogleSignInClient? = null
    /**
     * authId and email are written by checkEmailGoogle; this file never reads them again.
     */
    private var authId: String? = ""
    private var email: String? = ""
    private var accessToken: String? = null
    /**
     * Stays 0 until checkEmailGoogle sets it to 24, and logoutSocmeds acts only on 24.
     */
    private var loginType = 0

    companion object {
        /**
         * The state travels in the arguments Bundle under "login_state", so it survives fragment
         * re-creation; a fragment built without this factory makes requireArguments throw.
         */
        fun newInstance(loginState: DialogLoginState): BottomSheetLoginRegister {
            val instance = BottomSheetLoginRegister()
            val bundle = Bundle()
            bundle.putSerializable("login_state", loginState)
            instance.arguments = bundle
            return instance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val args = requireArguments()

        // API 33 and later use the typed getSerializable and older releases use the deprecated
        // untyped one; the cast throws if the key is missing.
        loginState = if (Build.VERSION.SDK_INT >= 33) {
            args.getSerializable("login_state", DialogLoginState::class.java)
        } else {
            @Suppress("DEPRECATION") args.getSerializable("login_state")
        } as DialogLoginState

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView and initOnClick need loginState and binding, and getResponse then attaches the
        // observer that finishes a Google login.
        initView()
        initOnClick()
        getResponse()
    }

    private fun initView() {
        binding.apply {
            // The Facebook button is hidden in both modes, though setButtonsEnabled still styles
            // it.
            btnFacebook.isGone = true
            when (loginState) {
                DialogLoginState.LOGIN -> {
                    tvTitle.text = getString(R.string.label_login_options)
                    llAcceptTerms.isGone = true
                    setButtonsEnabled(true)
                }

                DialogLoginState.REGISTER -> {
                    tvTitle.text = getString(R.string.label_register_options)
                    llAcceptTerms.isGone = false
                    // Register mode starts with every option disabled until the terms checkbox is
                    // ticked.
                    setButtonsEnabled(false)
                }

                else -> {}
            }
        }
    }

    private fun initOnClick() {
        binding.apply {
            btnCancel.setOnClickListener {
                dismiss()
            }

            // Ticking or unticking the checkbox enables or disables all three options at once.
            chkAcceptTerms.setOnCheckedChangeListener { _, isChecked ->
                setButtonsEnabled(isChecked)
            }
            // Both links open WebviewTermAct, told apart only by the load_from extra: 201 here,
            // 203 below.
            tvToc.setOnClickListener {
                startActivity(
                    Intent(
                        context,
                        WebviewTermAct::class.java
                    ).putExtra("load_from", 201)
                )
            }
            tvPrivacyPolicy.setOnClickListener {
                startActivity(
                    Intent(
                        context,
                        WebviewTermAct::class.java
                    ).putExtra("load_from", 203)
                )
            }
            btnGoogle.setOnClickListener {
                // Disabling first blocks repeat taps while the asynchronous Google flow runs; each
                // failure branch turns the buttons back on.
                setButtonsEnabled(false)
                loginWithGoogle()
            }
            btnOther.setOnClickListener {
                // Opens LoginActivity or RegisterAct according to the mode, then dismisses this
                // sheet in either case.
                when (loginState) {
                    DialogLoginState.LOGIN -> {
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    }

                    DialogLoginState.REGISTER -> {
                        startActivity(Intent(requireActivity(), RegisterAct::class.java))
                    }

                    else -> {}
                }
                dismiss()
            }
        }
    }

    private fun getResponse() {
        // Only codes 24 and 0 are handled; any other code leaves the buttons as they are.
        viewModel.response.observe(this) {
            when (it.code) {
                24 -> {
                    kotlin.io.println("CHECK-EMAIL GOOGLE-SIGN")
                    // Code 24 is assumed to carry an AuthResponse; any other payload throws
                    // ClassCastException.
                    val authResponse = it.response as AuthResponse

                    // Only accounts belonging to this app's organization may log in here
                    if (authResponse.data?.organizationId != AppConfig.organizationId) {
                        val title: String
                        val desc: String

                        // Login mode takes its text from resources, while every other state uses
                        // the literal strings below.
                        when (loginState) {
                            DialogLoginState.LOGIN -> {
                                title = getString(R.string.login_blocked_not_registered_title)
                                desc = getString(R.string.login_blocked_not_registered_desc)
                            }
                            else -> {
                                title = "Daftar dengan Google"
                                desc = "Mohon maaf, akun Anda telah terdaftar pada aplikasi iLibrary yang lain."
                            }
                        }

                        val bottomSheetInfo = BottomSheetInfo.newInstance(
                            title = title,
                            description = desc,
                            btnCloseLabel = getString(R.string.label_close)
                        )

                        // Because the info sheet cannot be cancelled, its close button is the only
                        // way out, and onCancel re-enables the options for another try.
                        bottomSheetInfo.isCancelable = false
                        bottomSheetInfo.listener = object : BottomSheetInfo.OnClickListener {
                            override fun onCancel() {
                                bottomSheetInfo.dismiss()
                                setButtonsEnabled(true)
                            }
                        }
                        bottomSheetInfo.show(requireActivity().supportFragmentManager, bottomSheetInfo.tag)
                    } else {
                        doLogin(authResponse)
                    }
                }

                0 -> {
                    // A String payload is shown as the message; anything else falls back to the
                    // generic network-problem text.
                    requireActivity().toast(it.response as? String ?: getString(R.string.message_network_problem_occurred))
                    setButtonsEnabled(true)
                }
            }
        }
    }

    /**
     * Wrapped in runOnUiThread because the OkHttp callbacks call it from a background thread. Each
     * call loads new copies of the two icons, tints them, and sets them as start drawables. For
     * example, false gives grey icons, grey text on btnOther and the inactive or disabled
     * backgrounds on all three buttons.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        requireActivity().runOnUiThread {
            val colorActive = ContextCompat.getColor(requireActivity(), R.color.mocoColorButton)
            val colorInactive = ContextCompat.getColor(requireActivity(), R.color.colorGray)

            val ivFacebook = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_moco_facebook)
            val ivEmail = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_moco_mail_login)

            // API 31 and later tint with a ColorFilter object, and older releases use the
            // deprecated colour-and-mode overload; both apply SRC_ATOP with the same colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val filter: PorterDuffColorFilter = if (enabled) {
                    PorterDuffColorFilter(colorActive, PorterDuff.Mode.SRC_ATOP)
                } else {
                    PorterDuffColorFilter(colorInactive, PorterDuff.Mode.SRC_ATOP)
                }
                ivFacebook?.setColorFilter(filter)
                ivEmail?.setColorFilter(filter)

            } else {
                @Suppress("DEPRECATION") if (enabled) {
                    ivFacebook?.setColorFilter(colorActive, PorterDuff.Mode.SRC_ATOP)
                    ivEmail?.setColorFilter(colorActive, PorterDuff.Mode.SRC_ATOP)
                } else {
                    ivFacebook?.setColorFilter(colorInactive, PorterDuff.Mode.SRC_ATOP)
                    ivEmail?.setColorFilter(colorInactive, PorterDuff.Mode.SRC_ATOP)
                }
            }

            binding.apply {
                btnGoogle.isEnabled = enabled
                btnGoogle.setBackgroundResource( if (enabled) R.drawable.button_primary_default else R.drawable.button_primary_inactive)

                btnFacebook.isEnabled = enabled
                btnFacebook.setBackgroundResource(if (enabled) R.drawable.button_white_round_primary else R.drawable.button_white_round_disabled)
                btnFacebook.setCompoundDrawablesRelativeWithIntrinsicBounds(ivFacebook, null, null, null)

                btnOther.isEnabled = enabled
                btnOther.setTextColor(if (enabled) colorActive else colorInactive)
                btnOther.setBackgroundResource(if (enabled) R.drawable.button_white_round_primary else R.drawable.button_white_round_disabled)
                btnOther.setCompoundDrawablesRelativeWithIntrinsicBounds(ivEmail, null, null, null)
            }
        }
    }

    private fun loginWithGoogle() {

        // The server auth code is required: checkEmailGoogle rejects any account without one, and
        // getGoogleAccessToken exchanges it for a token.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(AppConfig.GOOGLE_CLIENT_ID)
                .requestIdToken(AppConfig.GOOGLE_CLIENT_ID)
                .requestEmail()
                .requestProfile()
                .build()

        signInClient = GoogleSignIn.getClient(requireActivity(), gso)
        val signedInAccount = GoogleSignIn.getLastSignedInAccount(requireActivity())

        // A cached account skips the sign-in UI; if its serverAuthCode is null, it ends in the
        // error branch of checkEmailGoogle.
        if (signedInAccount == null) {
            loginWithGoogleLauncher.launch(signInClient?.signInIntent)
        } else {
            checkEmailGoogle(signedInAccount)
        }
    }

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts, as
     * the Activity Result API requires. A cancel, a missing Intent or a failed result each
     * re-enable the buttons, and only a successful result continues to checkEmailGoogle.
     */
    private val loginWithGoogleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                val task = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (task != null && task.isSuccess) {
                    checkEmailGoogle(task.signInAccount)
                } else {
                    log("GOOGLESIGNIN", """
                        GOOGLE SIGNIN ERROR:
                        STATUS: ${task?.status?.statusCode}
                        MESSAGE: ${task?.status?.statusMessage}
                        EMAIL LOGIN: ${task?.signInAccount?.email}
                    """.trimIndent())
                    requireContext().toast(getString(R.string.message_network_problem_occurred))
                    setButtonsEnabled(true)
                }
            } else {
                Log.e("GOOGLESIGNIN", "No data from intent")
                requireContext().toast(getString(R.string.message_network_problem_occurred))
                setButtonsEnabled(true)
            }
        } else {
            log("GOOGLESIGNIN", "Google SignIn Canceled")
            setButtonsEnabled(true)
        }
    }

    /**
     * Records loginType 24 before any token request, which is why logoutSocmeds later signs out of
     * Google; with no auth code the flow stops here with a toast.
     */
    private fun checkEmailGoogle(signInAccount: GoogleSignInAccount?) {
        val code = signInAccount?.serverAuthCode
        if (code != null) {
            loginType = 24
            email = signInAccount.email
            authId = signInAccount.id
            getGoogleAccessToken(code)
        } else {
            log("Err", "Error SignIn")
            log("GOOGLESIGNIN", signInAccount.toString())
            requireContext().toast(getString(R.string.message_network_problem_occurred))
            setButtonsEnabled(true)
        }
    }

    /**
     * Posts an authorization_code grant as a form to AppConfig.googleTokenUrl with enqueue, so
     * both callbacks run off the main thread.
     */
    private fun getGoogleAccessToken(code: String) {
        val client = OkHttpClient()

        val requestFormLogin = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("client_id", AppConfig.GOOGLE_CLIENT_ID)
            .add("client_secret", AppConfig.GOOGLE_CLIENT_SECRET)
            .add("redirect_uri", "")
            .add("code", code)
            .build()

        val dataRequest = Request.Builder()
            .url(AppConfig.googleTokenUrl)
            .post(requestFormLogin)
            .build()

        client.newCall(dataRequest).enqueue(object : Callback {
            // A transport failure only logs and re-enables the buttons, with no toast and no
            // logoutSocmeds call.
            override fun onFailure(call: Call, e: IOException) {
                log("ACCESS-TOKEN", "get-access-token : $e")
                setButtonsEnabled(true)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        // getString throws JSONException when access_token is absent, which the
                        // catch below handles.
                        val jsonObject = JSONObject(response.body!!.string())
                        accessToken = jsonObject.getString("access_token")
                        // The login result arrives later through viewModel.response with code 24
                        // and is handled in getResponse.
                        viewModel.loginGoogle(
                            24, body = JsonObject().apply {
                                addProperty("access_token", accessToken)
                                addProperty("organization_id", AppConfig.organizationId)
                            }
                        )
                        // Called on success and on both failure branches of onResponse.
                        logoutSocmeds()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        logoutSocmeds()
                        requireActivity().toast("Gagal mendapatkan access token, silakan coba masuk kembali dengan Google.")
                        log("ACCESS-TOKEN", "get-access-token-filed : $e")
                        setButtonsEnabled(true)
                    }
                } else {
                    log("ACCESS-TOKEN", response.body?.string().toString())
                    logoutSocmeds()
                    requireActivity().toast(getString(R.string.label_login_google_failed_no_token))
                    setButtonsEnabled(true)
                }
            }
        })

    }

    private fun logoutSocmeds() {
        // getGoogleAccessToken is reached only after checkEmailGoogle sets loginType to 24, so
        // from that path the sign-out always runs.
        if (loginType == 24) {
            GlobalApp.getInstance()?.googleSignOut()
        }
    }

    private fun doLogin(userData: AuthResponse) {
        kotlin.io.println("DO-LOGIN")
        // Every field is forced non-null, so a reply lacking its data, id, tokens or email throws
        // NullPointerException before any screen change.
        val user = userData.data!!

        PreferenceManager.getInstance().apply {
            putString("user_id", userData.data?.id!!)
            putString("refresh_token", user.refreshToken!!)
            putString("token", user.accessToken!!)
            putString("email", user.email!!)
            // provider and app_id are fixed literals, written on every login made here.
            putString("provider", "local")
            putString("app_id", "mam.reader.ismspohuwato")
        }

        // LandingPageAct is started with load_type 121. finishAffinity then closes this activity
        // and those below it in the task, so Back does not return to this flow.
        startActivity(Intent(requireActivity(), LandingPageAct::class.java).putExtra("load_type", 121))
        dismiss()
        requireActivity().finishAffinity()
    }

    override fun onDestroy() {
        // reclaimMemory runs before super.onDestroy while the fragment still holds its state.
        reclaimMemory()
        super.onDestroy()
    }
}
