/*
 * Runs a form in which a user asks to join a school. At start it loads provinces and roles through
 * JoinToSchoolViewModel, then loads regencies after a province tap and schools after a regency
 * tap. That view model reports every result on one response LiveData, and a numeric code in each
 * event selects the branch in getResponse. Dropdown picks are stored in fields such as schoolId,
 * roleId, gender and gradeLevel, while Rx text streams enable the request button only once every
 * input is filled. A tap on the button sends the join request (code 5), and a successful reply
 * triggers a profile update through ProfileGraphViewModel (code 6), whose reply returns the server
 * message as the activity result and closes the screen.
 */
package mam.reader.ilibrary.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getCapsSentences
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ProvinceModel
import com.zalvivio.ilibrarycore.model.RegencyModel
import com.zalvivio.ilibrarycore.model.RequestJoinModel
import com.zalvivio.ilibrarycore.model.RoleModel
import com.zalvivio.ilibrarycore.model.SchoolByRecencyModel
import com.github.ybq.android.spinkit.style.Circle
import com.github.ybq.android.spinkit.style.Wave
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import mam.reader.ilibrary.databinding.ActivityProfileJoinToSchoolBinding
import mam.reader.ilibrary.profile.adapter.ProvinceAdapter
import mam.reader.ilibrary.profile.adapter.RegencyAdapter
import mam.reader.ilibrary.profile.adapter.SchoolAdapter
import mam.reader.ilibrary.profile.viewmodel.JoinToSchoolViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileGraphViewModel
import mam.reader.ismspohuwato.R
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

/**
 * Overrides setupUI, setLayout and statusBarColor from BaseBindingActivity. Every state field
 * below is written only from view listeners, Rx item-click streams and LiveData observers, so all
 * of them run on the main thread.
 */
class ProfileJoinToSchoolAct : BaseBindingActivity() {

    /**
     * Both view models come from the same ViewModelFactory.getInstance producer. This one serves
     * the lookups and the join request (codes -1 to 5), while profileGraphViewModel serves the
     * profile update (code 6) and its errors (code 0).
     */
    private val joinToSchoolViewModel: JoinToSchoolViewModel by viewModels(factoryProducer = ViewModelFactory::getInstance)
    private val profileGraphViewModel: ProfileGraphViewModel by viewModels(factoryProducer = ViewModelFactory::getInstance)
    /**
     * Id of the school tapped in the school dropdown. It stays empty until such a tap and is sent
     * as school_id.
     */
    private var schoolId: String = ""
    /**
     * Id of the chosen role. filterList sets it from the same position the user tapped in the
     * status list.
     */
    private var roleId: String = ""
    /**
     * Absolute class number worked out in getGradeLevel, where 0 means no class has been picked.
     * Example: category SMP with the third item tapped gives 2 + 7 = 9.
     */
    private var gradeLevel: Int = 0
    /**
     * Null until a gender item is tapped, then "L" or "P". It is sent as the gender property of
     * the join request.
     */
    private var gender: String? = null
    /**
     * Raw role_name of the chosen role, not its translated label. filterList compares it against
     * "Teacher", "Student" and "Parent" to choose which fields to show.
     */
    private var roleName: String? = ""
    /**
     * Wave spinners shown as end icons while a list loads. They are kept in fields so that
     * onResume can restart the province and role ones.
     */
    private var provincesDrawable: Wave? = null
    private var rolesDrawable: Wave? = null
    private var schoolsDrawable: Wave? = null
    private var regenciesDrawable: Wave? = null
    /**
     * Circle spinner put in the request button's start slot while a join request is pending.
     */
    private var loadingDrawable: Circle? = null
    /**
     * Each flag is raised when the request for its list is issued and lowered when that list's
     * result branch runs. The code -1 branch applies a loading event to every field whose flag is
     * set, so one event can affect several fields. At start, for example, provinces and roles are
     * both pending.
     */
    private var loadProvinces: Boolean = false
    private var loadRegencies: Boolean = false
    private var loadRoles: Boolean = false
    private var loadSchools: Boolean = false
    /**
     * Server message from the join reply, stored in branch 5 and returned to the caller under
     * "RequestJoinToSchoolMessage" when code 6 arrives.
     */
    private var messageJoinToSchoolRequest: String? = null
    /**
     * Category text, either restored from preferences or tapped in the grade dropdown. It picks
     * the class list in getGradeLevel and is sent in the profile update.
     */
    private var schoolCategory: String? = null
    private val binding: ActivityProfileJoinToSchoolBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Holds every Rx subscription made by this screen so that onDestroy can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    companion object {}

    /**
     * The observers are registered first and the lookups are requested last, so the observers and
     * listeners exist before any request starts. initView fills the category and name before
     * setupValidationReactive subscribes, and loadingDoneButton leaves the button disabled until
     * the combined validation enables it.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        setupViewModel()
        initClick()
        initView()
        getGenderUser()
        getSchoolCategory()
        changeFocus()
        setupValidationReactive()
        loadingDoneButton()
        initData()
    }

    override fun statusBarColor(): Int = R.color.mocoColorPrimary

    /**
     * The leading argument of each view model call is the code that comes back in the response and
     * selects the branch in getResponse: 1 for provinces and 4 for roles here. Raising the flags
     * lets the -1 loading events put spinners on these two fields.
     */
    private fun initData() {
        joinToSchoolViewModel.getProvincesList(1, 100, 0)
        loadProvinces = true
        joinToSchoolViewModel.getRoleList(4)
        loadRoles = true
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Restores a category and class saved earlier. Example: with school_category "SMP" and
        // grade_level 8, the grade field shows SMP, the class field shows label_grade_class
        // formatted with 8, and the class dropdown receives the junior high list. If the category
        // is empty, the class field is left untouched.
        schoolCategory =
            PreferenceManager.getInstance().getString("school_category", "")
        gradeLevel = PreferenceManager.getInstance().getInt("grade_level", 0)
        if (!schoolCategory.isNullOrEmpty()) {
            binding.tilClassLevel.isEnabled = true
            binding.actGradeOfStudy.setText(schoolCategory)
            binding.actClassLevel.setText(getString(R.string.label_grade_class, gradeLevel))
            getGradeLevel(schoolCategory!!)
            binding.actGradeOfStudy.setTextColor(ContextCompat.getColor(this, R.color.colorText))
            binding.actGradeOfStudy.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        }
        // Prefills the name from the stored username. A non-blank prefilled name makes nameField
        // count as valid without any typing.
        binding.etFullNameOfUser.setText(
            PreferenceManager.getInstance().getString("username", "").toString()
        )
        binding.etFullNameOfUser.setTextColor(ContextCompat.getColor(this, R.color.colorText))
    }

    /**
     * Fills the gender dropdown from R.array.gender and turns a tapped item into the code kept in
     * gender. Typing text without tapping an item leaves gender unchanged.
     */
    private fun getGenderUser() {
        val list = resources.getStringArray(R.array.gender)

        val itemGenderAdapter = ArrayAdapter(
            this,
            getAdapterItemLayout(),
            R.id.tv_list_item,
            list
        )

        binding.actUserGender.setAdapter(itemGenderAdapter)
        compositeDisposable.add(RxAutoCompleteTextView.itemClickEvents(binding.actUserGender)
            .map { it.view().getItemAtPosition(it.position()).toString() }
            .subscribe({
                // Only the exact item text "Laki-laki" maps to "L"; every other item maps to "P".
                gender = when (it) {
                    "Laki-laki" -> "L"
                    else -> "P"
                }
            }, {}))
    }

    /**
     * Fills the category dropdown from R.array.grade. Each tap rebuilds the class list for the new
     * category and enables the class field.
     */
    private fun getSchoolCategory() {
        val categoryList = resources.getStringArray(R.array.grade)

        val itemSchoolCategoryAdapter = ArrayAdapter(
            this,
            getAdapterItemLayout(),
            R.id.tv_list_item,
            categoryList
        )
        binding.actGradeOfStudy.setAdapter(itemSchoolCategoryAdapter)
        compositeDisposable.add(RxAutoCompleteTextView.itemClickEvents(binding.actGradeOfStudy)
            .map { it.view().getItemAtPosition(it.position()).toString() }
            .subscribe({
                schoolCategory = it
                getGradeLevel(it)
                binding.tilClassLevel.isEnabled = true
                // Clears the class text because the old class may not exist in the new category's
                // list. gradeLevel goes back to 0 until a class is tapped.
                gradeLevel = 0
                binding.actClassLevel.setText("")
            }, {}))
    }

    /**
     * Row layout shared by all the ArrayAdapter dropdowns in this screen. The item text goes into
     * R.id.tv_list_item.
     */
    fun getAdapterItemLayout() = R.layout.item_join_to_school_list

    /**
     * Chooses the class list and the offset from the category text. "SD" adds 1 to the tapped
     * position, "SMP" adds 7, and any other text, including an unknown category, uses the senior
     * list and adds 10. Examples: SD position 0 gives 1, SMP position 2 gives 9, and any other
     * category at position 1 gives 11.
     */
    private fun getGradeLevel(level: String) {
        val levelList = when (level) {
            "SD" -> resources.getStringArray(R.array.elementary_school_class)
            "SMP" -> resources.getStringArray(R.array.junior_high_school_class)
            else -> resources.getStringArray(R.array.senior_high_school_class)
        }
        val classLevelAdapter = ArrayAdapter(
            this,
            getAdapterItemLayout(),
            R.id.tv_list_item,
            levelList
        )
        binding.actClassLevel.setAdapter(classLevelAdapter)
        // The lambda captures level, so each tap is converted with the category for which this
        // adapter was built.
        val classLevelDisposable = RxAutoCompleteTextView.itemClickEvents(binding.actClassLevel)
            .map { it.position() }
            .subscribe({ classGrade ->
                gradeLevel = when (level) {
                    "SD" -> classGrade + 1
                    "SMP" -> classGrade + 7
                    else -> classGrade + 10
                }
            }, {})
        compositeDisposable.remove(classLevelDisposable)
        compositeDisposable.add(classLevelDisposable)
    }

    override fun setLayout(): View = binding.root

    private fun setupViewModel() {
        getResponse()
    }

    /**
     * Registers one observer on each view model. The integer code in each event selects how its
     * untyped response is cast and handled, and each branch's cast must match the type the view
     * model sends for that code.
     */
    private fun getResponse() {
        joinToSchoolViewModel.response.observe(this, {
            when (it.code) {
                -1 -> {
                    if (loadProvinces && it.response as Boolean) {
                        // Each true event creates a new Wave and replaces the one held in the
                        // field.
                        provincesDrawable = Wave()
                        provincesDrawable!!.setBounds(0, 0, 100, 100)
                        provincesDrawable!!.scale = 0.5f
                        provincesDrawable!!.color =
                            ContextCompat.getColor(
                                this,
                                R.color.mocoColorPrimary
                            )
                        binding.tilProvince.endIconMode = TextInputLayout.END_ICON_CUSTOM
                        binding.tilProvince.endIconDrawable = provincesDrawable
                        binding.actProvince.isEnabled = false
                    }
                    if (loadRoles) {
                        if (it.response as Boolean) {
                            rolesDrawable = Wave()
                            rolesDrawable!!.setBounds(0, 0, 100, 100)
                            rolesDrawable!!.scale = 0.5f
                            rolesDrawable!!.color =
                                ContextCompat.getColor(
                                    this,
                                    R.color.mocoColorPrimary
                                )
                            binding.tilUserStatus.endIconMode = TextInputLayout.END_ICON_CUSTOM
                            binding.tilUserStatus.endIconDrawable = rolesDrawable
                            binding.actUserStatus.isEnabled = false
                        } else {
                            binding.tilUserStatus.endIconMode =
                                TextInputLayout.END_ICON_DROPDOWN_MENU
                        }
                    }
                    if (loadSchools) {
                        if (it.response as Boolean) {
                            schoolsDrawable = Wave()
                            schoolsDrawable!!.setBounds(0, 0, 100, 100)
                            schoolsDrawable!!.scale = 0.5f
                            schoolsDrawable!!.color =
                                ContextCompat.getColor(
                                    this,
                                    R.color.mocoColorPrimary
                                )
                            binding.tilListOfSchool.endIconMode = TextInputLayout.END_ICON_CUSTOM
                            binding.tilListOfSchool.endIconDrawable = schoolsDrawable
                            // Only the school and regency spinners are started here; the province
                            // and role spinners are started in onResume.
                            schoolsDrawable!!.start()
                            binding.actListOfSchool.isEnabled = false
                        } else {
                            binding.tilListOfSchool.endIconMode =
                                TextInputLayout.END_ICON_DROPDOWN_MENU
                        }
                    }
                    if (loadRegencies && it.response as Boolean) {
                        regenciesDrawable = Wave()
                        regenciesDrawable!!.setBounds(0, 0, 100, 100)
                        regenciesDrawable!!.scale = 0.5f
                        regenciesDrawable!!.color =
                            ContextCompat.getColor(
                                this,
                                R.color.mocoColorPrimary
                            )
                        binding.tilRegency.endIconMode = TextInputLayout.END_ICON_CUSTOM
                        binding.tilRegency.endIconDrawable = regenciesDrawable
                        regenciesDrawable!!.start()
                        binding.actRegency.isEnabled = false
                    }
                }
                0 -> {
                    // Logs the error. If a join request was in progress, re-enables the request
                    // button so the user can retry.
                    log("Err", it.response as String)
                    // Slot 0 is the start drawable that loadingButton fills and that
                    // loadingFailedButton and loadingDoneButton clear, so this check holds only
                    // while the spinner is showing.
                    if (binding.btnRequest.compoundDrawables[0] != null) {
                        loadingFailedButton()
                    }
                }
                1 -> {
                    // Provinces arrived: restores the arrow icon, lowers the flag, re-enables the
                    // field and wraps the data in a ProvinceAdapter.
                    val response = it.response as ProvinceModel
                    binding.tilProvince.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
                    loadProvinces = false
                    binding.actProvince.isEnabled = true
                    val provinceList = ArrayList<ProvinceModel.Data>()
                    provinceList.clear()
                    response.data.forEach { province ->
                        provinceList.add(province)
                    }
                    val provinceArrayAdapter = provinceList.let { e ->
                        ProvinceAdapter(e)
                    }
                    provinceArrayAdapter.notifyDataSetChanged()
                    binding.actProvince.setAdapter(provinceArrayAdapter)
                    // A province tap requests that province's regencies with code 2, raises the
                    // regency flag and empties the regency text. It also disables and clears the
                    // school field so a school from the previous province cannot stay selected.
                    val provinceDisposable = RxAutoCompleteTextView.itemClickEvents(
                        binding.actProvince
                    ).map { province ->
                        province.view().getItemAtPosition(province.position()) as ProvinceModel.Data
                    }.subscribe({ province ->
                        loadRegencies = true
                        joinToSchoolViewModel.getRegenciesList(2, province.id, 100, 0)
                        binding.tilRegency.isEnabled = true
                        binding.actRegency.setText("")
                        binding.actRegency.isEnabled = true
                        binding.tilListOfSchool.isEnabled = false
                        binding.actListOfSchool.setText("")
                        binding.actListOfSchool.isEnabled = false
                    }, {})
                    compositeDisposable.remove(provinceDisposable)
                    compositeDisposable.add(provinceDisposable)
                    provinceArrayAdapter.notifyDataSetChanged()
                    // Runs the adapter's filter with a null constraint only when the list has
                    // items and nothing has been typed in the field.
                    if (provinceList.size > 0) {
                        if (binding.actProvince.text.toString().isEmpty()) {
                            provinceArrayAdapter.filter.filter(null)
                        }
                    }
                    // Reassigns the focus listeners after the dropdown has been rebuilt.
                    changeFocus()
                }
                2 -> {
                    // Regencies arrived: restores the field and builds a RegencyAdapter, following
                    // the same steps as the province branch.
                    val response = it.response as RegencyModel
                    binding.tilRegency.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
                    binding.actRegency.isEnabled = true
                    loadRegencies = false
                    val regencyList = ArrayList<RegencyModel.Data>()
                    response.data.forEach { regency ->
                        regencyList.add(regency)
                    }
                    val regencyArrayAdapter = regencyList.let { e ->
                        RegencyAdapter(e)
                    }
                    binding.actRegency.setAdapter(regencyArrayAdapter)
                    // A regency tap requests schools with code 3 and a filter built from the
                    // regency id. Example: id 7 gives "regency_id eq '7' and status eq 0". The
                    // school flag is raised only after the request call.
                    val regencyDisposable = RxAutoCompleteTextView.itemClickEvents(
                        binding.actRegency
                    ).map { regency ->
                        regency.view().getItemAtPosition(regency.position()) as RegencyModel.Data
                    }.subscribe({ regency ->
                        binding.tilListOfSchool.isEnabled = true
                        binding.actListOfSchool.setText("")
                        joinToSchoolViewModel.getSchoolList(
                            3,
                            100,
                            0,
                            "regency_id eq '${regency.id}' and status eq 0"
                        )
                        loadSchools = true
                    }, {})
                    compositeDisposable.remove(regencyDisposable)
                    compositeDisposable.add(regencyDisposable)
                    if (regencyList.size > 0) {
                        if (binding.actRegency.text.toString().isEmpty()) {
                            regencyArrayAdapter.filter.filter(null)
                        }
                    }
                    changeFocus()
                }
                3 -> {
                    // Schools arrived. When the data is empty, loadSchools stays raised and the
                    // field shows the label_data_not_found text, which listOfSchoolField treats as
                    // not filled.
                    val response = it.response as SchoolByRecencyModel
                    binding.tilListOfSchool.endIconMode =
                        TextInputLayout.END_ICON_DROPDOWN_MENU
                    binding.actListOfSchool.isEnabled = true

                    if (response.data.isNotEmpty()) {
                        loadSchools = false
                        val schoolList = ArrayList<SchoolByRecencyModel.Data>()
                        response.data.forEach { school ->
                            schoolList.add(school)
                        }
                        val schoolArrayAdapter = schoolList.let { e ->
                            SchoolAdapter(e)
                        }
                        binding.actListOfSchool.setAdapter(schoolArrayAdapter)
                        val schoolDisposable = RxAutoCompleteTextView.itemClickEvents(
                            binding.actListOfSchool
                        ).map { school ->
                            school.view().getItemAtPosition(school.position()) as SchoolByRecencyModel.Data
                        }.subscribe({
                            // schoolId changes only on a tap, so clearing the school text
                            // elsewhere does not reset it.
                            schoolId = it.id
                        }, {})
                        compositeDisposable.remove(schoolDisposable)
                        compositeDisposable.add(schoolDisposable)
                        binding.actListOfSchool.isEnabled = true
                        if (schoolList.size > 0) {
                            if (binding.actListOfSchool.text.toString().isEmpty()) {
                                schoolArrayAdapter.filter.filter(null)
                            }
                        }
                    } else {
                        binding.actListOfSchool.setText(getString(R.string.label_data_not_found))
                        binding.actListOfSchool.isEnabled = false
                    }
                    changeFocus()
                }
                4 -> {
                    // Role names are taken in server order, the twelve listed roles are dropped,
                    // and Teacher, Student and Parent are relabelled for display. Example:
                    // [Administrator, Teacher, Student] becomes ["Guru", "Siswa"].
                    val role = it.response as RoleModel
                    binding.tilUserStatus.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
                    loadRoles = false
                    binding.actUserStatus.isEnabled = true
                    val mRoleList = ArrayList<String?>()
                    val roleListSize = role.data.size
                    for (j in 0 until roleListSize) {
                        mRoleList.add(role.data[j].attributes.role_name)
                    }
                    val mRoleList2 = ArrayList<String?>()
                    for (item in mRoleList) {
                        // This hidden set must match hiddenRoles in filterList. If it differs, a
                        // tapped position points at a different role.
                        if (item.toString() == "SchoolAdmin"
                            || item.toString() == "Administrator"
                            || item.toString() == "Guest"
                            || item.toString() == "HeadMaster"
                            || item.toString() == "ContentManager"
                            || item.toString() == "Government"
                            || item.toString() == "Librarian"
                            || item.toString() == "Marcomm"
                            || item.toString() == "Sales"
                            || item.toString() == "Support"
                            || item.toString() == "HomeroomTeacher"
                            || item.toString() == "AdministrationStaff"
                        ) {
                            continue
                        } else {
                            mRoleList2.add(item)
                        }
                    }
                    val mRoleList2Size = mRoleList2.size
                    // The relabelling changes text only, so the list keeps its length and order.
                    for (j in 0 until mRoleList2Size) {
                        if (mRoleList2[j] == "Teacher") {
                            mRoleList2[j] = "Guru"
                        } else if (mRoleList2[j] == "Student") {
                            mRoleList2[j] = "Siswa"
                        } else if (mRoleList2[j] == "Parent") {
                            mRoleList2[j] = "Wali Murid"
                        }
                    }
                    val itemRoleAdapter = ArrayAdapter(
                        this,
                        getAdapterItemLayout(),
                        R.id.tv_list_item,
                        mRoleList2
                    )
                    binding.actUserStatus.setAdapter(itemRoleAdapter)
                    val roleDisposable = RxAutoCompleteTextView.itemClickEvents(
                        binding.actUserStatus
                    )
                        .map { status -> status.position() }
                        .subscribe({ position ->
                            filterList(role, position)
                        }, {})
                    compositeDisposable.remove(roleDisposable)
                    compositeDisposable.add(roleDisposable)
                    changeFocus()
                }
                5 -> {
                    // Returns the button to its disabled, spinner-free state whatever the reply
                    // contains.
                    lifecycleScope.launch {
                        loadingDoneButton()
                    }
                    // If data is null nothing more happens, and the screen stays open with the
                    // button disabled.
                    val msg = it.response as RequestJoinModel
                    if (msg.data != null) {
                        editProfile(
                            binding.etFullNameOfUser.text.toString(),
                            schoolCategory.toString(),
                            gradeLevel
                        )
                        // The message is kept for the code 6 branch, which passes it back to the
                        // caller.
                        messageJoinToSchoolRequest = msg.data?.message
                    }
                }
            }
        })
        // A profile error is only logged; the request button is not re-enabled here.
        profileGraphViewModel.response.observe(this, { state ->
            when (state.code) {
                0 -> {
                    log("Err", state.response as String)
                }
                6 -> {
                    // Returns the stored join message to the caller and closes the screen after
                    // the profile update succeeds.
                    val resultIntent = Intent()
                    resultIntent.putExtra(
                        "RequestJoinToSchoolMessage",
                        messageJoinToSchoolRequest
                    )
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
        })
    }

    /**
     * Turns a position in the shown status list back into a role. It rebuilds the visible list
     * with the same exclusions, so with data [Guest, Teacher, Parent], position 1 selects Parent
     * and sets roleId to Parent's id.
     */
    private fun filterList(role: RoleModel, position: Int) {
        // Must hide the same roles as the status list so positions line up
        val hiddenRoles = listOf(
            "SchoolAdmin", "Administrator", "Guest", "HeadMaster", "ContentManager", "Government",
            "Librarian", "Marcomm", "Sales", "Support", "HomeroomTeacher", "AdministrationStaff"
        )
        val roleList = ArrayList<RoleModel.Data>()
        role.data.forEach { data ->
            if (data.attributes.role_name in hiddenRoles)
                return@forEach
            roleList.add(data)
        }

        roleId = roleList[position].id

        val roleList2 = ArrayList<RoleModel.Data>()
        role.data.forEach { data ->
            if (data.attributes.role_name in hiddenRoles)
                return@forEach
            roleList2.add(data)
        }

        roleName = roleList2[position].attributes.role_name

        // For Teacher the national number field is hidden but set to "-", which keeps nisnField
        // non-blank so the combined validation can still pass; the hint switches to label_nik_nip.
        // Any other role empties that field so it must be typed.
        if (roleName == "Teacher") {
            binding.etNationalStudentParentNumber.setText("-")
            binding.tilNationalStudentParentNumber.visibility = View.GONE
            binding.tilStudentParentNumber.hint =
                getString(R.string.label_nik_nip)
        } else {
            binding.etNationalStudentParentNumber.setText("")
            binding.tilNationalStudentParentNumber.visibility =
                View.VISIBLE
            binding.tilStudentParentNumber.hint =
                getString(R.string.label_student_identification_number)
        }
        // The class field is shown only for Student or Parent. gradeLevel is still sent in the
        // profile update for other roles.
        if (roleName == "Student" || roleName == "Parent") {
            binding.tilClassLevel.visibility = View.VISIBLE
        } else {
            binding.tilClassLevel.visibility = View.GONE
        }
    }

    /**
     * Cancel finishes without calling setResult.
     */
    private fun initClick() {
        binding.btnCancel.setOnClickListener {
            finish()
        }
    }

    @SuppressLint("Recycle")
    private fun changeFocus() {
        val mainColorState = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                ContextCompat.getColor(this, R.color.mocoColorPrimary),
            )
        )
        val otherColorState = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                ContextCompat.getColor(this, R.color.colorText),
            )
        )
        // Each dropdown follows the same pattern: while focused, its end icon tint and text use
        // the primary colour, and after it loses focus they go back to colorText.
        binding.actGradeOfStudy.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilGradeOfStudy.setEndIconTintList(mainColorState)
                    binding.actGradeOfStudy.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilGradeOfStudy.setEndIconTintList(otherColorState)
                    binding.actGradeOfStudy.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.actClassLevel.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilClassLevel.setEndIconTintList(mainColorState)
                    binding.actClassLevel.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilClassLevel.setEndIconTintList(otherColorState)
                    binding.actClassLevel.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.actProvince.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilProvince.setEndIconTintList(mainColorState)
                    binding.actProvince.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilProvince.setEndIconTintList(otherColorState)
                    binding.actProvince.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.actRegency.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilRegency.setEndIconTintList(mainColorState)
                    binding.actRegency.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilRegency.setEndIconTintList(otherColorState)
                    binding.actRegency.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.actListOfSchool.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilListOfSchool.setEndIconTintList(mainColorState)
                    binding.actListOfSchool.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilListOfSchool.setEndIconTintList(otherColorState)
                    binding.actListOfSchool.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.actUserStatus.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilUserStatus.setEndIconTintList(mainColorState)
                    binding.actUserStatus.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilUserStatus.setEndIconTintList(otherColorState)
                    binding.actUserStatus.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        // The two number fields have no end icon, so only their text colour follows focus.
        binding.etStudentParentNumber.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.etStudentParentNumber.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.etStudentParentNumber.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.etNationalStudentParentNumber.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.etNationalStudentParentNumber.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.etNationalStudentParentNumber.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.actUserGender.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.tilUserGender.setEndIconTintList(mainColorState)
                    binding.actUserGender.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    binding.tilUserGender.setEndIconTintList(otherColorState)
                    binding.actUserGender.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
        binding.etFullNameOfUser.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    binding.etFullNameOfUser.setTextColor(
                        ContextCompat.getColor(this, R.color.mocoColorPrimary)
                    )
                } else {
                    // On losing focus the name is rewritten through getCapsSentences. This setText
                    // also emits on the name text stream, so nameField checks the new text.
                    binding.etFullNameOfUser.setText(getCapsSentences(binding.etFullNameOfUser.text.toString()))
                    binding.etFullNameOfUser.setTextColor(
                        ContextCompat.getColor(this, R.color.colorText)
                    )
                }
            }
    }

    /**
     * Builds the join body from the stored picks and the current field texts and sends it with
     * code 5. Gson's addProperty writes JSON null when gender is still null. For a teacher, nisn
     * holds the "-" set by filterList.
     */
    private fun sendSchoolJoinRequest() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("school_id", schoolId)
        jsonObject.addProperty(
            "user_id",
            PreferenceManager.getInstance().getString("user_id", "")
        )
        jsonObject.addProperty("role_id", roleId)
        jsonObject.addProperty("registration_number", binding.etStudentParentNumber.text.toString())
        jsonObject.addProperty("nisn", binding.etNationalStudentParentNumber.text.toString())
        jsonObject.addProperty("description", getString(R.string.label_request_join))
        jsonObject.addProperty("name", binding.etFullNameOfUser.text.toString())
        jsonObject.addProperty("gender", gender)
        joinToSchoolViewModel.sendSchoolJoinRequest(5, jsonObject)
    }

    /**
     * Updates the stored profile with code 6, using the user_id preference as the target. Its
     * reply is handled by the profileGraphViewModel observer.
     */
    private fun editProfile(name: String, gradeCategory: String, gradeLevel: Int) {
        val userId = PreferenceManager.getInstance().getString("user_id", "")
        profileGraphViewModel.updateProfileById(
            6,
            userId.toString(),
            name,
            gradeCategory,
            gradeLevel,
            null
        )
    }

    @SuppressLint("RestrictedApi")
    private fun setupValidationReactive() {
        // Because the initial value is skipped, a category already filled by initView counts only
        // after the field's text changes again.
        val categoryField = RxTextView.textChanges(binding.actGradeOfStudy).skipInitialValue().map {
            return@map it.isNotBlank()
        }
        compositeDisposable.add(categoryField.subscribe({}, {}))

        val provinceField = RxTextView.textChanges(binding.actProvince).skipInitialValue().map {
            return@map it.isNotBlank()
        }
        compositeDisposable.add(provinceField.subscribe({}, {}))

        val regencyField = RxTextView.textChanges(binding.actRegency).map {
            return@map it.isNotBlank()
        }
        compositeDisposable.add(regencyField.subscribe({}, {}))

        // The not-found placeholder set in branch 3 is treated as empty, so a regency without
        // schools keeps the button disabled.
        val listOfSchoolField = RxTextView.textChanges(binding.actListOfSchool).map {
            return@map it.isNotBlank() && !(it.toString()
                .equals(getString(R.string.label_data_not_found)))
        }
        compositeDisposable.add(listOfSchoolField.subscribe({}, {}))

        val statusField = RxTextView.textChanges(binding.actUserStatus).map {
            return@map it.isNotBlank()
        }

        compositeDisposable.add(statusField.subscribe({}, {}))

        val studentParentIdField = RxTextView.textChanges(binding.etStudentParentNumber).skipInitialValue()
            .map {
                return@map it.isNotBlank()
            }
        compositeDisposable.add(studentParentIdField.subscribe({}, {}))

        val nisnField = RxTextView.textChanges(binding.etNationalStudentParentNumber).skipInitialValue().map {
            return@map it.isNotBlank()
        }
        compositeDisposable.add(nisnField.subscribe({}, {}))

        val genderField = RxTextView.textChanges(binding.actUserGender).skipInitialValue().map {
            return@map it.isNotBlank()
        }
        compositeDisposable.add(genderField.subscribe({}, {}))

        // The name stream's start depends on the prefill: a non-blank name emits at once and
        // counts as valid, while a blank one waits for typing.
        val nameField = if (binding.etFullNameOfUser.text == null
            || binding.etFullNameOfUser.text!!.isBlank()
        ) {
            RxTextView.textChanges(binding.etFullNameOfUser).skipInitialValue().map {
                return@map it.isNotBlank()
            }
        } else {
            RxTextView.textChanges(binding.etFullNameOfUser).map {
                return@map it.isNotBlank()
            }
        }

        compositeDisposable.add(nameField.subscribe({}, {}))

        // Re-evaluates on every text change once all nine streams have emitted.
        compositeDisposable.add(Observable.combineLatest(
            categoryField,
            provinceField,
            regencyField,
            listOfSchoolField,
            statusField,
            studentParentIdField,
            nisnField,
            genderField,
            nameField
        ) {
                // The nine booleans are grouped in a Triple: the first holds location, school and
                // status, the second holds the two id numbers, and the third holds name and
                // gender.
                isGradeCategoryFieldVerify,
                isProvinceFieldVerify,
                isRegencyFieldVerify,
                isSchoolFieldVerify,
                isStatusFieldVerify,
                isStudentParentIdFieldVerify,
                isNisnFieldVerify,
                isGenderFieldVerify,
                isNameFieldVerify ->

            Triple(
                isGradeCategoryFieldVerify && isProvinceFieldVerify
                        && isRegencyFieldVerify && isSchoolFieldVerify && isStatusFieldVerify,
                isStudentParentIdFieldVerify && isNisnFieldVerify,
                isNameFieldVerify && isGenderFieldVerify
            )
        }.subscribe({ triple ->
            when {
                // The groups are checked third, then second, then first. Every failing group has
                // the same result, and only when all three pass is the button enabled.
                !triple.third -> {
                    binding.btnRequest.setBackgroundResource(R.drawable.button_inactive_round)
                    binding.btnRequest.isEnabled = false
                }
                !triple.second -> {
                    binding.btnRequest.setBackgroundResource(R.drawable.button_inactive_round)
                    binding.btnRequest.isEnabled = false
                }
                !triple.first -> {
                    binding.btnRequest.setBackgroundResource(R.drawable.button_inactive_round)
                    binding.btnRequest.isEnabled = false
                }
                else -> {
                    binding.btnRequest.setBackgroundResource(R.drawable.button_primary_round)
                    binding.btnRequest.isEnabled = true
                    // Every valid emission replaces the click listener, so only one listener is
                    // attached at a time. loadingButton disables the button right after sending,
                    // which blocks a second tap until an error or a reply resets it.
                    binding.btnRequest.setOnClickListener {
                        sendSchoolJoinRequest()
                        loadingButton()
                    }
                }
            }
        }, {}))
    }

    /**
     * setCompoundDrawables draws a drawable at its own bounds, so the Circle is sized from
     * distance_25dp first. Its scale comes from the distance_0_3 dimension.
     */
    private fun loadingButton() {
        val paddingPixel = resources.getDimension(R.dimen.distance_0_3)
        val scrollBarSize = resources.getDimension(R.dimen.distance_25dp)

        loadingDrawable = Circle()
        loadingDrawable!!.setBounds(0, 0, scrollBarSize.toInt(), scrollBarSize.toInt())
        loadingDrawable!!.scale = paddingPixel
        loadingDrawable!!.color = ContextCompat.getColor(this, R.color.mocoColorPrimary)
        loadingDrawable!!.start()

        binding.btnRequest.isEnabled = false
        binding.btnRequest.setBackgroundResource(R.drawable.button_primary_round_with_border)
        binding.btnRequest.setTextColor(ContextCompat.getColor(this, R.color.mocoColorPrimary))
        binding.btnRequest.setCompoundDrawables(loadingDrawable, null, null, null)

    }

    /**
     * Restores the enabled primary look and removes the spinner. It is called only from the code 0
     * branch while a request is pending.
     */
    private fun loadingFailedButton() {
        binding.btnRequest.isEnabled = true
        binding.btnRequest.setBackgroundResource(R.drawable.button_primary_round)
        binding.btnRequest.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        binding.btnRequest.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Disabled, inactive look with no spinner. It is used at setup, before validation runs, and
     * after every join reply.
     */
    internal fun loadingDoneButton() {
        binding.btnRequest.isEnabled = false
        binding.btnRequest.setBackgroundResource(R.drawable.button_inactive_round)
        binding.btnRequest.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        binding.btnRequest.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Restarts the province and role spinners each time the activity resumes.
     */
    override fun onResume() {
        super.onResume()
        provincesDrawable!!.start()
        rolesDrawable!!.start()
    }

    override fun onDestroy() {
        // Disposes every Rx subscription before the base class tears down the activity.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
