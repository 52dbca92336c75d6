/*
 * Lets the user pick an organization from a list fetched through the graph view model and, when
 * the profile has no gender yet, a gender, then sends a join request built as JSON. setupUI wires
 * the steps in order: intent extras choose which validation setup runs, Rx streams on the two
 * autocomplete fields keep selectedInstanceId and selectedGender current and toggle the request
 * button, and getResponse observes three view models. Each observer branches on an integer code
 * from the companion object. A successful join may also send a gender profile edit, then finishes
 * with RESULT_OK and the server's message.
 */
package mam.reader.ilibrary.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.GetInstancesListQuery
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.zalvivio.ilibrarycore.model.RequestJoinModel
import com.apollographql.apollo.api.Response
import com.github.ybq.android.spinkit.style.Circle
import com.github.ybq.android.spinkit.style.Wave
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlin.io.readText
import mam.reader.ilibrary.databinding.ActivityProfileJoinToInstanceBinding
import mam.reader.ilibrary.profile.adapter.InstanceAdapter
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceGraphViewModel
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileViewModel
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

class ProfileJoinToInstanceAct : BaseBindingActivity() {

    override fun setLayout(): View = binding.root

    private val binding: ActivityProfileJoinToInstanceBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel by viewModels<JoinInstanceViewModel>(factoryProducer = { ViewModelFactory.getInstance() })
    private val profileViewModel by viewModels<ProfileViewModel>(factoryProducer = { ViewModelFactory.getInstance() })
    /**
     * Yields the same ViewModelFactory instance as the two lines above, passed as the function
     * object instead of a lambda.
     */
    private val graphViewModel by viewModels<JoinInstanceGraphViewModel>(factoryProducer = GraphViewModelFactoryProducer)

    /**
     * Set to null in onDestroy, and the observers call it through ?., so an instance-list result
     * after that point does nothing.
     */
    private var instanceAdapter: InstanceAdapter? = null

    /**
     * Read once in setReactiveForms to choose between the two validation setups, and again after a
     * successful join to decide whether the profile gender is edited.
     */
    private var isGenderFilled: Boolean = false

    private var userName: String = ""
    private var gender: String = ""

    /**
     * Set only by an organization item click, and cleared whenever the typed text stops matching
     * selectedInstanceName, so a freely typed name never carries an id.
     */
    private var selectedInstanceId: String = ""
    private var selectedInstanceName: String = ""
    /**
     * Holds the code sent to the server ("L" or "P" after a pick), not the label shown in the
     * field.
     */
    private var selectedGender: String = ""
    private val compositeDisposable = CompositeDisposable()

    val adapterItemLayout: Int
        get() = R.layout.item_join_to_school_list

    /**
     * initExtras runs before setReactiveForms because isGenderFilled must be known when the
     * streams are built. The list request is issued before getResponse attaches observers;
     * LiveData still hands its latest value to a newly attached observer.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, "", R.color.white, 0f)
        initExtras()
        setReactiveForms()
        initForms()
        initOnClick()
        getInstancesList()
        getResponse()
    }

    override fun statusBarColor(): Int {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        return 0
    }

    /**
     * The toolbar up arrow cancels just as the cancel button does; every item is reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                cancelForm()
            }
        }
        return true
    }

    override fun onDestroy() {
        instanceAdapter = null
        // Disposing the Rx subscriptions stops the click and text streams from touching binding
        // after destroy.
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun initExtras() {
        if (intent.hasExtra("extra-username"))
            userName = intent.getStringExtra("extra-username").toString()

        if (intent.hasExtra("extra-gender-filled"))
            isGenderFilled = intent.getBooleanExtra("extra-gender-filled", false)

        // A null extra turns into the text "null" through toString, which initGenderForm and the
        // validity checks both treat as no gender.
        if (intent.hasExtra("extra-gender")) {
            gender = intent.getStringExtra("extra-gender").toString()
            selectedGender = gender
            initGenderForm()
        }
    }

    // The gender field is only shown when the profile has no gender yet.
    private fun initGenderForm() {
        // Example: "" or "null" shows the gender field, while "L" hides it.
        val isGenderEmpty = selectedGender.isBlank() || selectedGender == "null"
        binding.tilUserGender.visibility = if (isGenderEmpty) View.VISIBLE else View.GONE
    }

    private fun cancelForm() {
        // RESULT_CANCELED lets the caller tell a cancel apart from a sent request, which returns
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The result comes back through graphViewModel.response and is handled in getResponse under
     * the GET_INSTANCES_LIST_* codes.
     */
    private fun getInstancesList() = graphViewModel.getInstancesList(GET_INSTANCES_LIST)

    private fun sendInstanceJoinRequest(param: JsonObject) =
        viewModel.sendInstanceJoinRequest(SEND_REQUSET_INSTANCE_JOIN, param)

    private fun initForms() {
        instanceAdapter = InstanceAdapter()
        binding.actOrganizations.setAdapter(instanceAdapter)
    }

    @SuppressLint("CheckResult")
    private fun setReactiveForms() {
        // Each gender string from R.array.gender is shown in the tv_list_item view of
        // adapterItemLayout.
        val genderAdapter = ArrayAdapter(
            this,
            adapterItemLayout,
            R.id.tv_list_item,
            resources.getStringArray(R.array.gender),
        )

        binding.actUserGender.setAdapter(genderAdapter)

        // The cast requires InstanceAdapter to hold GetInstancesListQuery.Instance items.
        val disposeOnItemClick = RxAutoCompleteTextView.itemClickEvents(binding.actOrganizations)
            .map { it.view().getItemAtPosition(it.position()) as GetInstancesListQuery.Instance }
            .subscribe({
                selectedInstanceId = it.id.toString()
                selectedInstanceName = it.organization_name
                // The id and name are stored before setText, so the text-change event this
                // triggers matches selectedInstanceName and keeps the id.
                binding.actOrganizations.setText(it.organization_name)
            }, {})

        val disposeOnGenderClick = RxAutoCompleteTextView.itemClickEvents(binding.actUserGender)
            .map { it.view().getItemAtPosition(it.position()).toString() }
            .subscribe({
                // Only the exact label "Laki-laki" maps to "L"; any other picked item maps to "P".
                selectedGender = if (it == "Laki-laki") "L" else "P"
            }, {})

        // Profile without a gender: the button needs both a picked organization and a gender.
        if (!isGenderFilled) {

            val instanceListValidity: Observable<Boolean> =
                RxTextView.textChanges(binding.actOrganizations)
                    .skipInitialValue()
                    .map {
                        if (it.toString() != selectedInstanceName) selectedInstanceId = ""
                        // Text equal to the failed-load label is rejected, so the error message
                        // written into the field cannot pass as an organization.
                        !it.isBlank() && it.toString() != getString(R.string.labal_data_failed_to_load)
                    }

            val instanceListValiditySub = instanceListValidity.subscribe({}, {})

            val genderValidity =
                RxTextView.textChanges(binding.actUserGender)
                    .map {
                        !it.isBlank()
                    }

            val genderValiditySub = genderValidity.subscribe({}, {})

            // A gender already stored in the profile counts as a valid gender input.
            val formsValidity = Observable.combineLatest(instanceListValidity, genderValidity, {
                // Example: an organization was clicked (id set) and the gender field is empty, but
                // selectedGender is "P" from the extras, so the result is true. If the
                // organization text was typed without a click, the id is blank and the result is
                // false.
                instanceListValidity,
                genderValidity ->
                instanceListValidity &&  (selectedInstanceId.isNotBlank()) && (genderValidity || (selectedGender.isNotBlank() && selectedGender != "null"))
            })

            val formsValiditySub = formsValidity.subscribe(
                {
                    setRequestButtonEnabled(it)
                },
                {}
            )

            // Everything is disposed together in onDestroy.
            compositeDisposable.addAll(
                disposeOnItemClick,
                disposeOnGenderClick,
                instanceListValiditySub,
                genderValiditySub,
                formsValiditySub,
            )
        } else {
            // Gender already known: only the organization decides the button, so this stream
            // drives it directly.
            val instanceListValidity =
                RxTextView.textChanges(binding.actOrganizations)
                    .skipInitialValue()
                    .map {
                        if (it.toString() != selectedInstanceName) selectedInstanceId = ""
                        // The id check runs after the clearing above in the same map, so editing
                        // the text after a pick disables the button at once.
                        !it.isBlank() && it.toString() != getString(R.string.labal_data_failed_to_load) && selectedInstanceId.isNotBlank()
                    }
                    .subscribe({
                        setRequestButtonEnabled(it)
                    }, {})

            compositeDisposable.addAll(
                disposeOnItemClick,
                instanceListValidity
            )
        }
    }

    private fun initOnClick() {
        binding.btnRequest.setOnClickListener {
            val param = JsonObject()
            // user_id is read at click time and is "" when the preference is absent; description
            // is fixed text and name is the username extra.
            val userId = PreferenceManager.getInstance().getString("user_id", "")
            param.addProperty("organization_id", selectedInstanceId)
            param.addProperty("gender", selectedGender)
            param.addProperty("user_id", userId)
            param.addProperty("description", "Permintaan Bergabung")
            param.addProperty("name", userName)
            sendInstanceJoinRequest(param)
        }

        binding.btnCancel.setOnClickListener {
            cancelForm()
        }
    }

    private fun setRequestButtonEnabled(enabled: Boolean) {
        binding.btnRequest.isEnabled = enabled
        // The background follows the enabled state, so the button looks inactive whenever the form
        // is invalid.
        binding.btnRequest.setBackgroundResource(
            if (enabled) {
                R.drawable.button_primary_round
            } else {
                R.drawable.button_inactive_round
            }
        )
    }

    private fun isLoading(loading: Boolean) {
        if (loading) {
            val scaleFloat = resources.getDimension(R.dimen.distance_0_3)
            val size = resources.getDimension(R.dimen.distance_25dp).toInt()

            Circle().apply {
                // setCompoundDrawables draws with the drawable's own bounds, so the size must be
                // set before it is attached.
                setBounds(0, 0, size, size)
                scale = scaleFloat
                color =  ContextCompat.getColor(this@ProfileJoinToInstanceAct, R.color.mocoColorPrimary)
            }.run {
                start()
                // While the request runs, the button and both input layouts are disabled so the
                // selection cannot change mid-request.
                binding.btnRequest.isEnabled = false
                binding.btnRequest.setBackgroundResource(R.drawable.button_primary_round_with_border)
                binding.btnRequest.setTextColor(ContextCompat.getColor(this@ProfileJoinToInstanceAct, R.color.mocoColorPrimary))
                binding.btnRequest.setCompoundDrawables(this, null, null, null)
                binding.tilOrganizations.isEnabled = false
                binding.tilUserGender.isEnabled = false
            }
        } else {
            // Ending the load restores the primary style and re-enables the button and both
            // fields.
            binding.btnRequest.isEnabled = true
            binding.btnRequest.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnRequest.setTextColor(ContextCompat.getColor(this@ProfileJoinToInstanceAct, android.R.color.white))
            binding.btnRequest.setCompoundDrawables(null, null, null, null)
            binding.tilOrganizations.isEnabled = true
            binding.tilUserGender.isEnabled = true
        }
    }

    private fun isInstanceListLoading(loading: Boolean) {
        if (loading) {
            Wave().apply {
                setBounds(0, 0, 100, 100)
                scale = 0.5f
                color = ContextCompat.getColor(this@ProfileJoinToInstanceAct, R.color.mocoColorPrimary)
            }.run {
                // The custom mode lets endIconDrawable show the spinner in place of the dropdown
                // arrow.
                binding.tilOrganizations.endIconMode = TextInputLayout.END_ICON_CUSTOM
                binding.tilOrganizations.endIconDrawable = this
                start()
                binding.actOrganizations.isEnabled = false
            }
        } else {
            // Only the icon mode is restored here; a successful load re-enables the layout
            // separately.
            binding.tilOrganizations.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
        }
    }

    private fun getResponse() {
        // Each observer compares codes only within its own view model's stream, so values that
        // repeat across the companion groups do not clash.
        viewModel.response.observe(this) {
            when (it.code) {
                SEND_REQUSET_INSTANCE_JOIN -> {
                    val response: RequestJoinModel = it.response as RequestJoinModel
                    if (response.data != null) {
                        // The profile gender is edited only when it was not already filled or
                        // arrived as "null", using the gender chosen in this form.
                        if (!isGenderFilled || gender == "null") editProfile()
                        val msg = response.data!!.message
                        val intent = Intent()
                        // The caller reads the server message under the key
                        // "RequestJoinToSchoolMessage".
                        intent.putExtra("RequestJoinToSchoolMessage", msg)

                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
                SEND_REQUSET_INSTANCE_JOIN_FAILED -> {
                    val res = it.response
                    // A failure payload is either a raw ResponseBody or a String status.
                    if (res is ResponseBody) {
                        val text = res.byteStream().bufferedReader().readText()

                        try {
                            val error = Gson().fromJson(text, AuthResponse::class.java).error
                            // An "invalid_account" error code shows no toast and leaves the
                            // loading state as it is. Any other code, or JSON that fails to parse
                            // in the catch, logs the text, shows a toast and ends loading.
                            if (error?.code != "invalid_account") {
                                log("JOINERR", text)
                                toast(this, getString(R.string.message_network_problem_occurred))
                                isLoading(false)
                            }
                        } catch (e: Exception) {
                            log("JOINERR", text)
                            toast(this, getString(R.string.message_network_problem_occurred))
                            isLoading(false)
                        }
                    } else {
                        // A "400" status skips the log and toast but still ends loading.
                        if ((res as String) != "400") {
                            log(javaClass.simpleName, res)
                            toast(this, getString(R.string.message_network_problem_occurred))
                        }
                        isLoading(false)
                    }
                }
                SEND_REQUSET_INSTANCE_JOIN_LOADING -> {
                    // The payload for this code is a Boolean that starts or ends the button
                    // spinner.
                    isLoading(it.response as Boolean)
                }
            }
        }

        profileViewModel.getResponse().observe(this) {
            when (it.code) {
                POST_EDIT_PROFILE_SUCCESS -> {
                    sendNotify("EditProfile", true)
                }
            }
        }
        graphViewModel.response.observe(this) {
            when (it.code) {
                GET_INSTANCES_LIST_SUCCESS -> {
                    // The payload is an Apollo Response whose data must be
                    // GetInstancesListQuery.Data.
                    val response = it.response as Response<*>
                    val data = response.data as GetInstancesListQuery.Data
                    instanceAdapter?.setData(data.list.instances)
                    // Re-runs the filter with whatever the user already typed, so the dropdown
                    // reflects it once the data arrives.
                    instanceAdapter?.filter?.filter(binding.actOrganizations.text)
                    binding.tilOrganizations.isEnabled = true
                }
                GET_INSTANCES_LIST_LOADING -> {
                    val loading = it.response as Boolean
                    isInstanceListLoading(loading)
                }
                GET_INSTANCES_LIST_FAILED -> {
                    // Writes the failed-load label into the field, which the validity map rejects,
                    // and locks the layout.
                    binding.actOrganizations.setText(R.string.labal_data_failed_to_load)
                    binding.tilOrganizations.isEnabled = false
                }
            }
        }
    }

    /**
     * Sends {"scope":"profile","data":{"gender":selectedGender}}; success is reported through
     * POST_EDIT_PROFILE_SUCCESS.
     */
    private fun editProfile() {
        val data = JsonObject()
        data.addProperty("gender", selectedGender)

        val body = JsonObject()
        body.addProperty("scope", "profile")
        body.add("data", data)

        profileViewModel.editProfile(POST_EDIT_PROFILE, body)
    }

    /**
     * Request codes passed to the view models and result codes read back from them; for example,
     * GET_INSTANCES_LIST and GET_INSTANCES_LIST_SUCCESS are both 1.
     */
    companion object {
        const val SEND_REQUSET_INSTANCE_JOIN_LOADING = -1
        const val SEND_REQUSET_INSTANCE_JOIN_FAILED = 0
        const val SEND_REQUSET_INSTANCE_JOIN = 2

        const val GET_INSTANCES_LIST = 1
        const val GET_INSTANCES_LIST_LOADING = -1
        const val GET_INSTANCES_LIST_FAILED = 0
        const val GET_INSTANCES_LIST_SUCCESS = 1

        const val POST_EDIT_PROFILE_SUCCESS = 1
        const val POST_EDIT_PROFILE = 1
    }
}
