/*
 * Screen where a user changes their password by typing the old password, a new one and a
 * confirmation, with a forgot-password bottom sheet offered instead. RxBinding text streams from
 * the three fields enable the new-password fields, style errors, show password strength and enable
 * the update button. A shared flag carries the match result to the focus listeners. The update
 * button sends scope plus old and new passwords to the view model. getResponse observes the view
 * model's response: code -1 toggles the loading spinner, 0 reports errors, and 3 resets
 * preferences and restarts at IntroAct.
 */
package mam.reader.ilibrary.profile

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.findTogglePasswordButton
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.updatePasswordStrengthView
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ResetPasswordResponse
import com.zalvivio.ilibrarycore.model.UpdateProfileResponse
import com.github.ybq.android.spinkit.style.Circle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import mam.reader.ilibrary.databinding.ActivityProfileEditPasswordBinding
import mam.reader.ilibrary.dialog.BottomSheetForgotPassword
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.profile.viewmodel.ProfileViewModel
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody
import org.json.JSONObject
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

class ProfileEditPasswordAct : BaseBindingActivity() {
    /**
     * Built by the shared factory. editPasswordProfile calls editProfile on it, and getResponse
     * observes its response LiveData.
     */
    private val viewModel: ProfileViewModel by viewModels { ViewModelFactory.getInstance() }

    private val binding: ActivityProfileEditPasswordBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Collects every subscription made in initView so that onDestroy can dispose them all at once
     * and stop them touching the binding afterwards.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Filled from the "extra-email" intent extra and passed to the forgot-password sheet. It stays
     * empty when the extra is absent.
     */
    private var email = ""
    /**
     * Sent as the "scope" value of the update request. This code never reassigns it.
     */
    private var requestCode = "password"
    /**
     * Latest result of the new/confirm equality stream. It is false until both fields have been
     * edited, and only the confirm field's focus listener reads it.
     */
    private var validConfirmPassword = false

    override fun setLayout(): View {
        return binding.root
    }

    /**
     * initView must run before the explicit disabled states below so its subscriptions exist.
     * Because checkPasswordSame needs both subjects to emit, the button keeps the disabled state
     * set here until both new-password fields have been edited.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.label_change_password),
            R.color.white,
            4f
        )

        initExtras()
        initView()
        initOnClick()
        setFormState(false)
        setRenewButtonEnabled(false)
        getResponse()
    }

    /**
     * The email is only overwritten when the extra key exists, so the field otherwise keeps its
     * empty default.
     */
    private fun initExtras() {
        if (intent.hasExtra("extra-email")) {
            email = intent.getStringExtra("extra-email").toString()
        }
    }

    /**
     * Driven by whether the old-password field has text, so neither new-password field can be
     * edited until an old password is entered.
     */
    private fun setFormState(enable: Boolean) {
        binding.etNewPasswordChangePassword.isEnabled = enable
        binding.etNewPasswordConfirmedChangePassword.isEnabled = enable
    }

    /**
     * The sheet reports results through ResponseHelper codes. 0 is handled as an error and 5 as
     * success; any other code is ignored here.
     */
    private fun initOnClick() {
        binding.tvForgotPassword.setOnClickListener { _ ->
            val resetPasswordDialog = BottomSheetForgotPassword.newInstance(
                getString(
                    R.string.label_forgot_password
                ),
                getString(R.string.label_forgot_password_desc_2),
                getString(R.string.label_send_password_reset),
                getString(
                    R.string.label_cancel
                ),
                email
            )

            resetPasswordDialog.listener = (
                object : BottomSheetForgotPassword.OnClickListener {
                    override fun onLoadCompleted(response: ResponseHelper) {
                        when (response.code) {
                            0 -> {
                                when (response.response) {
                                    is ResponseBody -> {
                                        // The error body is read fully as UTF-8 and its "error"
                                        // string is shown. If parsing fails or the key is missing,
                                        // the raw body is logged and a generic network message is
                                        // shown.
                                        val body = (response.response as ResponseBody).byteStream()
                                            .bufferedReader(Charsets.UTF_8).readText()
                                        try {
                                            val o = JSONObject(body)

                                            this@ProfileEditPasswordAct.toast(o.getString("error"))
                                        } catch (e: Exception) {
                                            log("LOGINERR", body)
                                            this@ProfileEditPasswordAct.toast(getString(R.string.message_network_problem_occurred))
                                        }
                                    }
                                    else -> if ((response.response as String) == "400") {
                                        this@ProfileEditPasswordAct.toast(getString(R.string.message_email_wrong_format))
                                    } else {
                                        log(
                                            this::class.java.simpleName,
                                            (response.response as String)
                                        )
                                        this@ProfileEditPasswordAct.toast(this@ProfileEditPasswordAct.getString(R.string.message_network_problem_occurred))
                                    }
                                }
                            }
                            // On success the server's message is shown, this activity finishes,
                            // and the sheet is dismissed.
                            5 -> {
                                this@ProfileEditPasswordAct.toast((response.response as ResetPasswordResponse).data!!.message.toString())
                                this@ProfileEditPasswordAct.finish()
                                resetPasswordDialog.dismiss()
                            }
                        }
                    }

                    // Cancelling only closes the sheet; this screen stays open.
                    override fun onCancel() = resetPasswordDialog.dismiss()
                }
            )
            resetPasswordDialog.show(supportFragmentManager, resetPasswordDialog.tag)
        }
    }

    private fun initView() {
        val contextColorRed = ContextCompat.getColor(this, android.R.color.holo_red_dark)
        val contextColorWhite = ContextCompat.getColor(this, R.color.mocoColorPrimary)
        val contextColorBlack = ContextCompat.getColor(this, R.color.colorText)
        val oldPass = binding.etOldPasswordChangePassword
        val newPass = binding.etNewPasswordChangePassword
        val confirmPass = binding.etNewPasswordConfirmedChangePassword

        // textChanges emits the current text on subscribe, so this yields an initial false for an
        // empty field. It is subscribed here and again inside isValidAll, and each subscription
        // attaches its own watcher.
        val isOldPassValid = RxTextView.textChanges(oldPass).map { it.isNotEmpty() }
        compositeDisposable.add(
            isOldPassValid
                .subscribe { setFormState(it) }
        )
        // These subjects republish the raw text of the new and confirm fields. They are fed as a
        // side effect inside the map steps below so the two values can be compared with
        // combineLatest.
        val newPasswordSubject: PublishSubject<String> = PublishSubject.create()
        val confirmPasswordSubject: PublishSubject<String> = PublishSubject.create()
        // skipInitialValue keeps the error hidden until the user types. The error appears for
        // blank text or fewer than 7 characters: "abc123" (6) shows it and "abc1234" (7) clears
        // it. The strength label and bar update on every keystroke.
        compositeDisposable.add(
            RxTextView.textChanges(newPass).skipInitialValue()
                .map { s ->
                    newPasswordSubject.onNext(s.toString())
                    updatePasswordStrengthView(
                        s.toString(), binding.tvPasswordStrengthChangePassword,
                        binding.pbPasswordStrengthChangePassword
                    )
                    s.isBlank() || s.length < 7
                }.subscribe {
                    if (it) {
                        binding.tilNewPasswordChangePassword.isErrorEnabled = true
                        binding.tilNewPasswordChangePassword.errorIconDrawable = null
                        binding.etNewPasswordChangePassword.setTextColor(contextColorRed)
                        binding.tilNewPasswordChangePassword.error = getString(R.string.message_max_password)

                    } else {
                        binding.tilNewPasswordChangePassword.isErrorEnabled = false
                        binding.etNewPasswordChangePassword.setTextColor(contextColorWhite)
                        binding.tilNewPasswordChangePassword.error = null

                    }
                }
        )
        // Mismatch is judged against the new field's current text, and it is re-evaluated only
        // when the confirm field itself changes. For example, new "secret12" and confirm "secret1"
        // shows the error, and typing "2" clears it.
        compositeDisposable.add(
            RxTextView.textChanges(confirmPass).skipInitialValue()
                .map { s ->
                    confirmPasswordSubject.onNext(s.toString())
                    s.isBlank() || s.toString() != newPass.text.toString()
                }.subscribe {
                    if (it) {
                        binding.tilNewPasswordConfirmedChangePassword.isErrorEnabled = true
                        binding.tilNewPasswordConfirmedChangePassword.errorIconDrawable = null
                        binding.etNewPasswordConfirmedChangePassword.setTextColor(contextColorRed)
                        binding.tilNewPasswordConfirmedChangePassword.error =
                            getString(R.string.message_password_incorrect)
                    } else {
                        binding.tilNewPasswordConfirmedChangePassword.isErrorEnabled = false
                        binding.etNewPasswordConfirmedChangePassword.setTextColor(contextColorWhite)
                        binding.tilNewPasswordConfirmedChangePassword.error = null
                    }
                }
        )
        // Emits only once both subjects have emitted at least once, then on every later change to
        // either. For example, "pass1234"/"pass1234" gives true, and editing the new field to
        // "pass12345" gives false.
        val checkPasswordSame =
            Observable.combineLatest(newPasswordSubject, confirmPasswordSubject,
                BiFunction<String, String, Boolean> { t1, t2 -> t1 == t2 })
        compositeDisposable.add(
            checkPasswordSame
                .subscribe { validConfirmPassword = it }
        )
        // The update button is enabled only with an old password and matching new passwords
        val isValidAll =
            Observable.combineLatest(isOldPassValid,
                checkPasswordSame, BiFunction<Boolean, Boolean, Boolean> { oldPassValid, samePass ->
                    oldPassValid && samePass
                })
        // Each emission sets the button state directly, so a later isLoading call can override it
        // until the next text change.
        compositeDisposable.add(
            isValidAll
                .subscribe {
                    setRenewButtonEnabled(it)
                }
        )
        // Only the text colour changes with focus: primary colour while focused, text colour
        // otherwise.
        oldPass.setOnFocusChangeListener { _, b ->
            if (b) {
                oldPass.setTextColor(contextColorWhite)
            } else {
                oldPass.setTextColor(contextColorBlack)
            }
        }
        // On focus, the strength label and bar are shown and the bar's end is pinned to the
        // label's start with a 16 margin. On blur, the bar's end returns to the input layout's end
        // and only the label is hidden. Cloning the current ConstraintSet keeps every other
        // constraint unchanged.
        newPass.setOnFocusChangeListener { _, b ->
            if (b) {
                binding.tvPasswordStrengthChangePassword.visibility = View.VISIBLE
                binding.pbPasswordStrengthChangePassword.visibility = View.VISIBLE
                val set = ConstraintSet()
                set.clone(binding.clChangePassword)
                set.connect(
                    R.id.pb_password_strength_change_password,
                    ConstraintSet.END,
                    R.id.tv_password_strength_change_password,
                    ConstraintSet.START,
                    16
                )
                set.applyTo(binding.clChangePassword)
            } else {
                val set = ConstraintSet()
                set.clone(binding.clChangePassword)
                set.connect(
                    R.id.pb_password_strength_change_password,
                    ConstraintSet.END,
                    R.id.til_new_password_change_password,
                    ConstraintSet.END,
                    0
                )
                set.applyTo(binding.clChangePassword)
                binding.tvPasswordStrengthChangePassword.visibility = View.GONE
            }

        }
        // The mismatch state wins over focus: red whenever validConfirmPassword is false,
        // otherwise the primary colour when focused and the text colour when not.
        confirmPass.setOnFocusChangeListener { _, b ->
            if (b) {
                if (validConfirmPassword) {
                    confirmPass.setTextColor(contextColorWhite)
                } else {
                    confirmPass.setTextColor(contextColorRed)
                }
            } else {
                if (validConfirmPassword) {
                    confirmPass.setTextColor(contextColorBlack)
                } else {
                    confirmPass.setTextColor(contextColorRed)
                }

            }
        }
        // Sends requestCode as the request scope; the current field texts are read at click time.
        binding.btnUpdateChangePassword.setOnClickListener { editPasswordProfile(requestCode) }
        binding.btnCancelChangePassword.setOnClickListener {
            finish()
        }
    }

    /**
     * Pairs the enabled flag with the matching background. isLoading also changes both, so
     * whichever runs last decides the button's look.
     */
    private fun setRenewButtonEnabled(enable: Boolean) {
        if (enable) {
            binding.btnUpdateChangePassword.isEnabled = true
            binding.btnUpdateChangePassword.setBackgroundResource(R.drawable.button_primary)
        } else {
            binding.btnUpdateChangePassword.isEnabled = false
            binding.btnUpdateChangePassword.setBackgroundResource(R.drawable.button_primary_inactive)
        }
    }

    /**
     * While loading, the button is disabled and shows a spinning Circle to the left of its text.
     * Explicit bounds are required because setCompoundDrawables uses the drawable's own bounds.
     * Passing false restores the enabled primary style and removes the spinner.
     */
    private fun isLoading(loading: Boolean) {
        if (loading) {
            val scale = resources.getDimension(R.dimen.distance_0_3)
            val dim = resources.getDimension(R.dimen.distance_25dp)
            val circle = Circle()
            circle.setBounds(0, 0, dim.toInt(), dim.toInt())
            circle.setScale(scale)
            circle.color = ContextCompat.getColor(this, R.color.mocoColorPrimary)
            circle.start()

            binding.btnUpdateChangePassword.isEnabled = false
            binding.btnUpdateChangePassword.setBackgroundResource(R.drawable.button_white_round_primary)
            binding.btnUpdateChangePassword.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.mocoColorPrimary
                )
            )
            binding.btnUpdateChangePassword.setCompoundDrawables(circle, null, null, null)
        } else {
            binding.btnUpdateChangePassword.isEnabled = true
            binding.btnUpdateChangePassword.setBackgroundResource(R.drawable.button_primary)
            binding.btnUpdateChangePassword.setTextColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
            binding.btnUpdateChangePassword.setCompoundDrawables(null, null, null, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing after super stops every text subscription created in initView.
        compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like back, and the result still comes from super.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds {"scope": scope, "data": {"old_password": …, "new_password": …}} from the current
     * field texts. The confirmation text is not sent; only its match gates the button.
     */
    private fun editPasswordProfile(scope: String) {
        val profileMap = JsonObject().also {
            it.addProperty(
                "old_password",
                binding.etOldPasswordChangePassword.text.toString()
            )
            it.addProperty(
                "new_password",
                binding.etNewPasswordChangePassword.text.toString()
            )
        }
        val map = JsonObject().also {
            it.addProperty("scope", scope)
            it.add("data", profileMap)
        }
        viewModel.editProfile(3, map)
    }

    private fun getResponse() {
        // Code -1 carries a Boolean loading flag, 0 an error payload, and 3 success. Other codes
        // are ignored.
        viewModel.response.observe(this) {
            when (it.code) {
                -1 -> isLoading(it.response as Boolean)
                0 -> {
                    when (it.response) {
                        is ResponseBody -> {
                            // The error body is decoded as UpdateProfileResponse and its error
                            // message is shown. If decoding fails, the raw body is logged and the
                            // generic network message is shown instead.
                            val body = (it.response as ResponseBody).byteStream()
                                .bufferedReader(Charsets.UTF_8).readText()
                            try {
                                val editProfile =
                                    Gson().fromJson(
                                        body,
                                        UpdateProfileResponse::class.java
                                    )
                                this@ProfileEditPasswordAct.toast(editProfile.error?.message.toString())
                            } catch (e: Exception) {
                                log(
                                    this::class.java.simpleName,
                                    body
                                )
                                this@ProfileEditPasswordAct.toast(this@ProfileEditPasswordAct.getString(R.string.message_network_problem_occurred))
                            }
                        }
                        else -> {
                            // Non-body error payloads are treated as Strings, logged under the
                            // class name, and replaced by the generic message for the user.
                            log(this::class.java.simpleName, (it.response as String))
                            this@ProfileEditPasswordAct.toast(this@ProfileEditPasswordAct.getString(R.string.message_network_problem_occurred))
                        }
                    }
                    // Runs after every code-0 branch so the button always leaves the spinner state
                    // after an error.
                    isLoading(false)
                }
                // "mode" (default 1) and "base_url_host" (default "") are read before the whole
                // base preference store is cleared, then written back; everything else stored
                // there is lost. After notifying "ChangePassword", IntroAct starts with load_from
                // 3, and finishAffinity closes this task's activities beneath it.
                3 -> {
                    isLoading(false)
                    val pref = PreferenceManager.instance
                    val mode = pref.getInt("mode", 1)
                    val host = pref.getString("base_url_host", "")
                    PreferenceManager.basePreference.edit().clear().apply()
                    pref.putInt("mode", mode)
                    pref.putString("base_url_host", host!!)
                    sendNotify("ChangePassword", true)
                    val i = Intent(this, IntroAct::class.java)
                    i.putExtra("load_from", 3)
                    startActivity(i)
                    finishAffinity()
                }
            }
        }

        // The touch is consumed and the toggle is clicked once on release. Focus then moves to the
        // new-password field so its focus-dependent strength layout applies.
        val togglePasswordOldLayout =
            (binding.tilNewPasswordChangePassword.findTogglePasswordButton())
        // The touch is consumed here and the toggle is clicked once on release. Focus is moved to
        // the matching field so its focus-dependent styling applies.
        togglePasswordOldLayout?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                binding.etNewPasswordChangePassword.requestFocus()
            }
            true
        }

        val togglePasswordNewLayout =
            (binding.tilNewPasswordConfirmedChangePassword.findTogglePasswordButton())
        // Same handling for the confirmation field's toggle, moving focus to that field so its
        // match colouring runs.
        togglePasswordNewLayout?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                binding.etNewPasswordConfirmedChangePassword.requestFocus()
            }
            true
        }
    }

    override fun statusBarColor(): Int = 0

    companion object
}
