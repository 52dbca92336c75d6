/*
 * Runs the sign-up screen. It collects email, name, phone, address, district and a password with
 * its confirmation, and checks each field as the user types through RxBinding streams. A combined
 * stream enables the next button only while every checked field is valid. register then builds a
 * nested JSON body and passes it to AuthViewModel, but only if the connectivity listener last
 * reported internet. Two LiveData observers handle loading, error and success codes for
 * registration and for the district list. The district list loads at start and is asked for again,
 * with a name filter, when the adapter's local filter finds nothing.
 */
package mam.reader.ilibrary.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.findTogglePasswordButton
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.updatePasswordStrengthView
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.zalvivio.ilibrarycore.model.DistrictModel
import com.github.ybq.android.spinkit.style.Circle
import com.github.ybq.android.spinkit.style.Wave
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.auth.adapter.DistrictAdapter
import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import mam.reader.ilibrary.databinding.ActivityRegisterBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.webview.WebviewTermAct
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody

/**
 * Besides being the screen, it is the listener for the info sheet's close action, the district
 * adapter's filter results and connectivity changes, so those callbacks all arrive here.
 */
class RegisterAct : BaseBindingActivity(), BottomSheetInfo.OnClickListener,
    DistrictAdapter.DistrictFilterListener, ConnectivityProvider.ConnectivityStateListener {

    companion object

    private val viewModel by viewModels<AuthViewModel>()
    private val binding by viewBinding<ActivityRegisterBinding>(CreateMethod.INFLATE)
    /**
     * Holds the verification sheet shown after a successful registration, so onCancel can dismiss
     * it.
     */
    private var bottomSheetInfo: BottomSheetInfo? = null
    /**
     * Filled from the "email" extra or, when there is none, from each edit of the email field in
     * setReactiveForms.
     */
    private var email = ""
    private var districtList = arrayListOf<DistrictModel.Data>()
    /**
     * Set only when the user picks an item from the district dropdown; register reads its id, and
     * it is not part of formValidity.
     */
    private var districtModel: DistrictModel.Data? = null
    /**
     * Set by the name stream and read when the password field gains focus; it stays false until
     * the name field has been edited at least once.
     */
    private var nameIsEmpty = false
    /**
     * Last value from formValidity, kept so isLoading(false) can restore the button to the right
     * enabled state.
     */
    private var isFormValid = false

    private var authId = ""
    private var provider = "local"

    /**
     * Created on first use, in onStart, from the application context so it does not hold this
     * activity.
     */
    private val connProvider by lazy {
        ConnectivityProvider.createProvider(applicationContext)
    }
    // 1 Online, 2 offline
    private var connectionStatus = 2
    /**
     * Kept so onStateChange can dismiss the no-internet sheet when the connection returns.
     */
    private var bottomSheet: BottomSheetFragment? = null
    /**
     * Collects every form subscription so onDestroy can release them together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The view-binding delegate inflates the layout on first access, and this root becomes the
     * activity's content.
     */
    override fun setLayout(): View {
        return binding.root
    }

    /**
     * initExtras must run before setReactiveForms, since whether an email was passed decides how
     * the email stream is built. Both observers are registered before the first district request
     * is made.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)

        initExtras()
        getResponse()
        setReactiveForms()
        initOnClick()
        getDistrictList()
    }

    private fun initExtras() {
        if (intent.hasExtra("email")) {
            // The !! requires the extra to hold a non-null String when the key is present;
            // otherwise this line throws.
            email = intent.extras?.getString("email")!!

            binding.etEmailRegister.setText(email)
            // A passed-in email stays fixed, so the user cannot change it on this screen.
            binding.etEmailRegister.isEnabled = false
            binding.etEmailRegister.setTextColor(
                ContextCompat.getColor(
                    this@RegisterAct,
                    R.color.colorText
                )
            )

            binding.etFullNameRegister.requestFocus()
        }

        // These keep their defaults ("" and "local") when the caller sends no such extras.
        if (intent.hasExtra("auth_id")) authId = intent.extras?.getString("auth_id")!!
        if (intent.hasExtra("provider")) provider = intent.extras?.getString("provider")!!
    }

    /**
     * Called with no filter at startup and with a JSON filter string from filterResult; the result
     * arrives through districtResponse, not the returned Job.
     */
    private fun getDistrictList(filter: String? = null): Job {
        return viewModel.getDistrictList(2, filter, 100, 0, "d.name")
    }

    private fun initOnClick() {
        binding.btnPreviousRegister.setOnClickListener {
            this.onBackPressed()
        }
        binding.tvToc.setOnClickListener {
            // The terms and privacy links open the same web view screen, told apart only by the
            // load_from extra.
            startActivity(Intent(this, WebviewTermAct::class.java).putExtra("load_from", 201))
        }
        binding.tvPrivacy.setOnClickListener {
            startActivity(Intent(this, WebviewTermAct::class.java).putExtra("load_from", 203))
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setReactiveForms() {

        // The end icons are the password toggles that are wired up at the end of this method.
        binding.tilPasswordRegister.isEndIconVisible = true
        binding.tilConfirmPasswordRegister.isEndIconVisible = true

        // With a passed-in email the stream keeps its initial emission, so email validity is known
        // at once. Otherwise the first value is skipped, and formValidity cannot emit until the
        // user types an email, because combineLatest waits for every source.
        val emailValidity = if (email.isNotBlank()) {
            RxTextView.textChanges(binding.etEmailRegister)
                .map {
                    // true means invalid: blank, or not a full match of the platform email
                    // pattern.
                    it.isBlank() || Pattern.matches(
                        Patterns.EMAIL_ADDRESS.pattern(),
                        it
                    ).not()
                }
        } else {
            RxTextView.textChanges(binding.etEmailRegister)
                .skipInitialValue()
                .map {
                    // Keeps the email field in step with the typed text; this side effect runs
                    // once per subscriber, here and in formValidity.
                    email = it.toString()
                    it.isBlank() || Pattern.matches(
                        Patterns.EMAIL_ADDRESS.pattern(),
                        it
                    ).not()
                }
        }

        compositeDisposable.add(
            emailValidity.subscribe(
                // OnNext
                {
                    if (it) {
                        binding.tilEmailRegister.isErrorEnabled = true
                        binding.tilEmailRegister.error =
                            getString(R.string.label_email_format_wrong)
                    } else {
                        binding.tilEmailRegister.isErrorEnabled = false
                        binding.tilEmailRegister.error = null
                    }
                }
            )
        )

        // Like the other streams from here on, this skips the initial empty value, so no error
        // shows before the user edits the field.
        val nameValidity = RxTextView.textChanges(binding.etFullNameRegister)
            .skipInitialValue()
            .map { it.isBlank() }

        compositeDisposable.add(
            nameValidity.subscribe(
                // OnNext
                {
                    nameIsEmpty = it

                    if (it) {
                        binding.tilFullNameRegister.isErrorEnabled = true
                        binding.tilFullNameRegister.error =
                            getString(R.string.message_full_name_required)
                    } else {
                        binding.tilFullNameRegister.isErrorEnabled = false
                        binding.tilFullNameRegister.error = null
                    }
                }
            )
        )

        val phoneValidity = RxTextView.textChanges(binding.etPhoneRegister)
            .skipInitialValue()
            .map {
                // true means invalid: for example, a 10-digit number gives true and shows the
                // error, 11 to 15 characters give false, and 16 gives true again.
                it.isBlank() || it.length < 11 || it.length > 15
            }

        compositeDisposable.add(
            phoneValidity.subscribe(
                // OnNext
                {
                    if (it) {
                        binding.tilPhoneRegister.isErrorEnabled = true
                        binding.tilPhoneRegister.error =
                            getString(R.string.label_max_number)
                    } else {
                        binding.tilPhoneRegister.isErrorEnabled = false
                        binding.tilPhoneRegister.error = null
                    }
                }
            )
        )

        val addressValidity = RxTextView.textChanges(binding.etAddressRegister)
            .skipInitialValue()
            .map { it.isBlank() }

        compositeDisposable.add(
            addressValidity.subscribe(
                // OnNext
                {
                    if (it) {
                        binding.tilAddressRegister.isErrorEnabled = true
                        binding.tilAddressRegister.error =
                            getString(R.string.label_address_cannot_empty)
                    } else {
                        binding.tilAddressRegister.isErrorEnabled = false
                        binding.tilAddressRegister.error = null
                    }
                }
            )
        )

        // Picking a dropdown item stores the chosen district and writes its name into the field.
        // Errors are swallowed so a bad cast cannot end the subscription with a crash.
        compositeDisposable.add(
            RxAutoCompleteTextView.itemClickEvents(binding.actDistrictList)
                .map { it.view().getItemAtPosition(it.position()) as DistrictModel.Data }
                .subscribe(
                    // OnNext
                    {
                        districtModel = it
                        binding.actDistrictList.setText(it.name)
                    },
                    // OnError
                    {
                        // empty
                    }
                )
        )

        // These subjects pass on the raw password and confirmation text so comparePass sees the
        // latest of both, whichever field changed.
        val passwordTextChange = PublishSubject.create<String>()
        val confirmPasswordTextChange = PublishSubject.create<String>()

        val passwordValidity = RxTextView.textChanges(binding.etPasswordRegister)
            .skipInitialValue()
            .map {

                // The map body runs for each subscriber, this one and formValidity, so the subject
                // and the strength view are updated twice per edit.
                passwordTextChange.onNext(it.toString())

                updatePasswordStrengthView(
                    this@RegisterAct,
                    it.toString(),
                    binding.tvPasswordStrengthRegister,
                    binding.pbPasswordStrengthRegister
                )

                // true means invalid: a 6-character password such as "abcdef" fails, and 7 or more
                // characters pass.
                it.isBlank() || it.length < 7

            }

        compositeDisposable.add(
            passwordValidity.subscribe(
                // OnNext
                {
                    if (it) {
                        binding.tilPasswordRegister.isErrorEnabled = true
                        // Removing the error icon keeps the end icon free for the password toggle
                        // while the error text shows.
                        binding.tilPasswordRegister.errorIconDrawable = null
                        binding.etPasswordRegister.setTextColor(
                            ContextCompat.getColor(
                                this@RegisterAct,
                                android.R.color.holo_red_dark
                            )
                        )
                        binding.tilPasswordRegister.error =
                            getString(R.string.message_max_password)
                    } else {
                        binding.tilPasswordRegister.isErrorEnabled = false
                        binding.etPasswordRegister.setTextColor(
                            ContextCompat.getColor(
                                this@RegisterAct,
                                R.color.mocoColorPrimary
                            )
                        )
                        binding.tilPasswordRegister.error = null
                    }
                }
            )
        )

        val confirmPasswordValidity = RxTextView.textChanges(binding.etConfirmPasswordRegister)
            .skipInitialValue()
            .map {

                confirmPasswordTextChange.onNext(it.toString())

                // This compares with the password field only when the confirmation changes;
                // comparePass covers the case where only the password is edited later.
                it.isBlank() || it.toString() != binding.etPasswordRegister.text.toString()

            }

        compositeDisposable.add(
            confirmPasswordValidity.subscribe(
                // OnNext
                {
                    if (it) {
                        binding.tilConfirmPasswordRegister.isErrorEnabled = true
                        binding.tilConfirmPasswordRegister.errorIconDrawable = null
                        binding.etConfirmPasswordRegister.setTextColor(
                            ContextCompat.getColor(
                                this@RegisterAct,
                                android.R.color.holo_red_dark
                            )
                        )
                        binding.tilConfirmPasswordRegister.error =
                            getString(R.string.message_password_incorrect)
                    } else {
                        binding.tilConfirmPasswordRegister.isErrorEnabled = false
                        binding.etConfirmPasswordRegister.setTextColor(
                            ContextCompat.getColor(
                                this@RegisterAct,
                                R.color.mocoColorPrimary
                            )
                        )
                        binding.tilConfirmPasswordRegister.error = null
                    }
                }
            )
        )

        // It emits only after both subjects have emitted. For example, "secret12" in both gives
        // true; changing the password to "secret123" then gives false without touching the
        // confirmation.
        val comparePass = Observable.combineLatest(
            passwordTextChange,
            confirmPasswordTextChange
        ) { password, confirmPassword -> password == confirmPassword }

        // The subjects are hot, so this extra subscription does not change the values formValidity
        // receives.
        compositeDisposable.add(
            comparePass.subscribe()
        )

        //observable to determine whether the button can be clicked or not
        val formValidity = Observable.combineLatest(
            emailValidity,
            nameValidity,
            phoneValidity,
            addressValidity,
            passwordValidity,
            confirmPasswordValidity,
            comparePass
        ) { isEmailNotValid: Boolean, isNameEmpty: Boolean,
            isPhoneNotValid: Boolean, isAddressEmpty: Boolean,
            isPasswordEmpty: Boolean, isConfirmPasswordEmpty: Boolean,
            arePasswordsSame: Boolean ->

            isEmailNotValid.not()
                    && isNameEmpty.not()
                    && isPhoneNotValid.not()
                    && isAddressEmpty.not()
                    && isPasswordEmpty.not()
                    && isConfirmPasswordEmpty.not()
                    && arePasswordsSame

        }

        // The click listener is set each time the form becomes valid, and a disabled button
        // ignores clicks, so register only runs from a valid form.
        compositeDisposable.add(
            formValidity.subscribe {
                isFormValid = it
                if (it) {
                    binding.btnNextRegister.apply {
                        isEnabled = true
                        setBackgroundResource(R.drawable.button_primary_round)
                        setOnClickListener {
                            register()
                        }
                    }
                } else {
                    binding.btnNextRegister.apply {
                        isEnabled = false
                        setBackgroundResource(R.drawable.button_inactive_round)
                    }
                }
            }
        )

        binding.etFullNameRegister.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.etFullNameRegister.setTextColor(
                ContextCompat.getColor(
                    this@RegisterAct,
                    R.color.mocoColorPrimary
                )
            ) else
                binding.etFullNameRegister.setTextColor(
                    ContextCompat.getColor(
                        this@RegisterAct,
                        R.color.colorText
                    )
                )
        }

        binding.etPhoneRegister.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.etPhoneRegister.setTextColor(
                ContextCompat.getColor(
                    this@RegisterAct,
                    R.color.mocoColorPrimary
                )
            ) else {
                binding.etPhoneRegister.setTextColor(
                    ContextCompat.getColor(
                        this@RegisterAct,
                        R.color.colorText
                    )
                )

                // The check on the child count keeps getChildAt(1) from being called on a layout
                // with a single child.
                if (binding.tilPhoneRegister.childCount == 2)
                    binding.tilPhoneRegister.getChildAt(1).visibility = View.GONE
            }
        }

        binding.etAddressRegister.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.etAddressRegister.setTextColor(
                ContextCompat.getColor(
                    this@RegisterAct,
                    R.color.mocoColorPrimary
                )
            ) else
                binding.etAddressRegister.setTextColor(
                    ContextCompat.getColor(
                        this@RegisterAct,
                        R.color.colorText
                    )
                )
        }

        binding.etPasswordRegister.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The strength views only show on focus once the name has been edited and is not
                // blank.
                if (nameIsEmpty) {
                    binding.pbPasswordStrengthRegister.visibility = View.GONE
                    binding.tvPasswordStrengthRegister.visibility = View.GONE
                } else {
                    binding.pbPasswordStrengthRegister.visibility = View.VISIBLE
                    binding.tvPasswordStrengthRegister.visibility = View.VISIBLE
                }

            } else {
                // On focus loss the constraints are copied from the layout, the bar's end is tied
                // to the strength text's start with a 16-pixel margin, and the set is applied
                // back.
                binding.tvPasswordStrengthRegister.visibility = View.GONE
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.clRegister)
                constraintSet.connect(
                    binding.pbPasswordStrengthRegister.id, ConstraintSet.END,
                    binding.tvPasswordStrengthRegister.id, ConstraintSet.START, 16
                )
                constraintSet.applyTo(binding.clRegister)
            }
        }

        // The touch is consumed here and the toggle is clicked once on release. Focus moves to the
        // edited field so the cursor follows the toggle.
        findTogglePasswordButton(binding.tilPasswordRegister)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                binding.etPasswordRegister.requestFocus()
            }
            true
        }

        // The same touch handling as the password toggle, here tied to the confirmation field.
        findTogglePasswordButton(binding.tilConfirmPasswordRegister)?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
                binding.etConfirmPasswordRegister.requestFocus()
            }
            true
        }
    }

    /**
     * Shows the email-verification sheet and sets RESULT_OK right away, so the caller gets a
     * success result when onCancel later finishes the activity.
     */
    private fun dialogAction() {
        val title = getString(R.string.message_verification_your_email)
        val desc = getString(R.string.message_email_verification_desc)
        val confirmButton = getString(R.string.label_close)

        bottomSheetInfo = BottomSheetInfo.newInstance(
            title,
            desc,
            confirmButton
        )

        bottomSheetInfo?.listener = this@RegisterAct
        bottomSheetInfo?.show(supportFragmentManager, bottomSheetInfo?.tag)

        setResult(Activity.RESULT_OK)
    }

    /**
     * Called when the verification sheet is closed; finishing here returns the RESULT_OK set in
     * dialogAction.
     */
    override fun onCancel() {
        bottomSheetInfo?.dismiss()
        bottomSheetInfo = null

        finish()
    }

    /**
     * Online, it sends a body shaped as
     * {"provider":"local","data":{"email","password","extras":{"name","address","phone","district_id","organization_id"}}}.
     * Offline, it shows the retry sheet, whose try-again action calls this method again.
     */
    private fun register() {
        //1 Online, 2 Offline
        when (connectionStatus) {
            1 -> {
                val body = JsonObject().apply {
                    addProperty("provider", "local")
                }

                val data = JsonObject().apply {
                    addProperty("email", binding.etEmailRegister.text.toString())
                    addProperty("password", binding.etPasswordRegister.text.toString())
                }

                val extras = JsonObject().apply {
                    addProperty("name", binding.etFullNameRegister.text.toString())
                    addProperty("address", binding.etAddressRegister.text.toString())
                    addProperty("phone", binding.etPhoneRegister.text.toString())
                    // districtModel is null when no district was picked, so district_id then
                    // carries a JSON null.
                    addProperty("district_id", districtModel?.id)
                    addProperty("organization_id", AppConfig.organizationId)
                }

                data.add("extras", extras)
                body.add("data", data)

                viewModel.register(1, body)
            }
            else -> {
                // Also reached when no connectivity callback has come in yet, since
                // connectionStatus starts at 2.
                showDialogNoInternet()
            }
        }
    }

    private fun getResponse() {
        // Code -1 carries a Boolean loading flag, 0 an error as either a ResponseBody or a String,
        // and 1 a successful AuthResponse; each cast relies on that pairing.
        viewModel.response.observe(this) {
            when (it.code) {
                -1 -> {
                    isLoading(it.response as Boolean)
                }
                0 -> {
                    if (it.response is ResponseBody) {
                        ((it.response as ResponseBody).byteStream().reader().readText()).let { response ->
                            try {
                                // The error body is read as text and parsed as an AuthResponse;
                                // its error message, or an empty string, is shown as a toast.
                                val responseData = Gson().fromJson(response, AuthResponse::class.java)

                                if (responseData.error?.status == 400) {
                                    toast(
                                        this@RegisterAct, responseData.error?.message ?: ""
                                    )
                                } else {
                                    toast(
                                        this@RegisterAct,
                                        responseData.error?.message ?: ""
                                    )
                                }

                                isLoading(false)

                            } catch (e: Exception) {
                                // A body that Gson cannot parse is logged raw under "REGERR" and
                                // replaced by a generic network message.
                                log(
                                    "REGERR",
                                    response
                                )
                                toast(
                                    this@RegisterAct,
                                    getString(R.string.message_network_problem_occurred)
                                )

                                isLoading(false)
                            }
                        }
                    } else {
                        val str = (it.response as String)

                        // A string error of exactly "400" is shown as a wrong email format; any
                        // other string is logged and shown as a network problem.
                        if (str == "400") {
                            toast(
                                this@RegisterAct, getString(R.string.message_email_wrong_format)
                            )
                        } else {
                            log(javaClass.simpleName, str)
                            toast(
                                this@RegisterAct,
                                getString(R.string.message_network_problem_occurred)
                            )
                        }
                        isLoading(false)
                    }
                }

                1 -> {
                    log("response", (it.response as AuthResponse).toString())

                    // Any Google account that is still signed in is signed out before the
                    // verification sheet is shown.
                    if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                        GlobalApp.instance?.googleSignOut()
                    }

                    dialogAction()
                    isLoading(false)
                }
            }
        }

        // Code -1 carries a loading flag, 2 a DistrictModel and 0 a failure, which only stops the
        // spinner.
        viewModel.districtResponse.observe(this) {
            when (it.code) {
                -1 -> {
                    isDistrictLoading(it.response as Boolean)
                }
                2 -> {
                    isDistrictLoading(false)
                    binding.actDistrictList.apply {
                        isEnabled = true
                    }

                    val response = (it.response as DistrictModel)

                    // The same list instance is cleared and refilled; the !! requires each
                    // returned entry to be non-null.
                    districtList.clear()
                    response.data?.forEach { data -> districtList.add(data!!) }

                    // A new adapter is built for each response, and the activity is registered as
                    // its filter listener so empty local matches reach filterResult.
                    val districtAdapter =
                        DistrictAdapter(this@RegisterAct, districtList).apply {
                            setDistrictListener(this@RegisterAct)
                        }

                    binding.actDistrictList.setAdapter(districtAdapter)
                    districtAdapter.notifyDataSetChanged()
                }

                0 -> {
                    isDistrictLoading(false)
                }
            }
        }
    }

    /**
     * Shows an animated spinner as the district field's custom end icon while loading and removes
     * the end icon when done.
     */
    private fun isDistrictLoading(isLoading: Boolean) {
        if (isLoading) {
            val progressDrawable = Wave().apply {
                setBounds(
                    0,
                    0,
                    100,
                    100
                )
                // The spinner is drawn in a 100 by 100 bound at half scale.
                scale = 0.5f
                color = ContextCompat.getColor(this@RegisterAct, R.color.mocoColorPrimary)
            }

            binding.tilDistrictList.apply {
                endIconDrawable = progressDrawable
                endIconMode = TextInputLayout.END_ICON_CUSTOM
                progressDrawable.start()
            }
        } else {
            binding.tilDistrictList.endIconMode = TextInputLayout.END_ICON_NONE
        }
    }

    /**
     * While loading, the next button is disabled and shows a spinning Circle drawable on its left.
     * When loading ends, the spinner is removed and the button follows the last form validity.
     */
    private fun isLoading(isLoading: Boolean) {
        if (isLoading) {

            val opacity = resources.getDimension(R.dimen.distance_0_3)

            val progressDrawable = Circle().apply {
                val size = resources.getDimension(R.dimen.distance_25dp).toInt()
                // setCompoundDrawables uses the drawable's own bounds, so they must be set before
                // the spinner is attached to the button.
                setBounds(0, 0, size, size)
                scale = opacity
                color = ContextCompat.getColor(this@RegisterAct, R.color.mocoColorPrimary)
            }

            progressDrawable.start()

            binding.btnNextRegister.apply {
                isEnabled = false
                setBackgroundResource(R.drawable.button_primary_round_with_border)
                setTextColor(ContextCompat.getColor(this@RegisterAct, R.color.mocoColorPrimary))
                setCompoundDrawables(progressDrawable, null, null, null)
            }


        } else {
            binding.btnNextRegister.apply {
                // Clearing the loader re-enables the button only if the form is currently valid.
                isEnabled = isFormValid
                setBackgroundResource(
                    if (isFormValid) R.drawable.button_primary_round
                    else R.drawable.button_inactive_round
                )
                // On loss of the loader, the text goes back from the primary color to white,
                // matching the filled button backgrounds.
                setTextColor(ContextCompat.getColor(this@RegisterAct, android.R.color.white))
                setCompoundDrawables(null, null, null, null)
            }
        }
    }

    /**
     * Called by DistrictAdapter with its local filter result; a server query is made only when
     * nothing matched locally.
     */
    override fun filterResult(result: List<DistrictModel.Data>) {
        if (result.isEmpty()) {
            // Ask the server for districts whose name contains the typed text
            val filter = JsonObject().apply {
                add("d.name", JsonObject().apply {
                    // For example, typed text "Kota" becomes {"d.name":{"ilike":"%Kota%"}}, which
                    // is sent as the filter string.
                    addProperty("ilike", "%${binding.actDistrictList.text}%")
                })
            }
            getDistrictList(filter.toString())
        }
    }

    //////////////////////////////////// Checking internet ////////////////////////////////////////
    override fun onStart() {
        super.onStart()
        // The listener is only attached while the activity is started, so connectionStatus keeps
        // its last value while the screen is stopped.
        connProvider.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        connProvider.removeListener(this)
    }

    /**
     * When internet returns, any open no-internet sheet is dismissed; losing it only sets the
     * status, and the sheet appears on the next register attempt.
     */
    override fun onStateChange(state: ConnectivityProvider.NetworkState) {
        val hasInternet = hasInternet(state)

        if (hasInternet) {
            bottomSheet?.dismiss()
            connectionStatus = 1
        } else {
            connectionStatus = 2
        }
    }

    /**
     * The sheet cannot be dismissed by tapping outside it. Try again clears it and runs register
     * once more, which checks connectionStatus again; close clears it and restores the button
     * through isLoading(false).
     */
    private fun showDialogNoInternet() {
        val title = getString(R.string.no_internet_connection)
        val message = getString(R.string.no_internet_connection_desc)
        val positive = getString(R.string.try_again)
        val negative = getString(R.string.close)

        bottomSheet =
            BottomSheetFragment.newInstance(title, message, positive, negative)
                .apply {
                    isCancelable = false
                    listener = object : BottomSheetFragment.OnClickListener {
                        override fun onYes() {
                            bottomSheet?.dismiss()
                            bottomSheet = null
                            register()
                        }

                        override fun onCancel() {
                            bottomSheet?.dismiss()
                            bottomSheet = null
                            isLoading(false)
                        }
                    }

                    show(this@RegisterAct.supportFragmentManager, tag)
                }
    }

    /**
     * Only a ConnectedState whose hasInternet is true counts as online; every other state counts
     * as offline.
     */
    private fun hasInternet(state: ConnectivityProvider.NetworkState) =
        (state as? ConnectivityProvider.NetworkState.ConnectedState)?.hasInternet ?: false
    //////////////////////////////////////////////////////////////////////////////////////////////

    override fun onDestroy() {
        // Clearing disposes every form subscription, so no stream touches the binding after the
        // activity is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun statusBarColor() = 0
}
