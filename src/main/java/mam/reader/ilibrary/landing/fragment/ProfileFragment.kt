/*
 * Shows the signed-in user's profile landing screen: a header styled by role code, the user's
 * name, status and organization, and a grid of menu entries filtered from a stored JSON menu.
 * initView wires the screen and asks LandingViewModel for the profile. The observer in getResponse
 * then caches the profile, writes role, school and user fields to PreferenceManager, redraws the
 * header and rebuilds the menu. Events from getNotify either mark the profile as stale, so that
 * onResume refetches it, or trigger a menu rebuild. The role code is shared by the preference
 * store, the roleCode field and menuParse, and the membership menu entry depends on profileModel
 * being set by an earlier response.
 */
package mam.reader.ilibrary.landing.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.GlobalVariable
import com.zalvivio.core.utils.administratorMenuList
import com.zalvivio.core.utils.getJsonFile
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.guestRegisteredMenuList
import com.zalvivio.core.utils.guestUnregisteredMenuList
import com.zalvivio.core.utils.loadAvatarNoCache
import com.zalvivio.core.utils.schoolAdminMenuList
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.storeFileJson
import com.zalvivio.core.utils.studentMenuList
import com.zalvivio.core.utils.teacherMenuList
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.DynamicMenu
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.databinding.FragmentProfileBinding
import mam.reader.ilibrary.dialog.BottomSheetWelcomeGuest
import mam.reader.ilibrary.dialog.ComingSoonDialog
import mam.reader.ilibrary.donation.donation_box.DonationBoxAct
import mam.reader.ilibrary.epustaka.EpustakaMembershipAct
import mam.reader.ilibrary.follow.UserFollowTabAct
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.ProfileEditAct
import mam.reader.ilibrary.profile.ProfileJoinToInstanceAct
import mam.reader.ilibrary.profile.adapter.MenuAdapter
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ilibrary.teacher.TeacherAct
import mam.reader.ilibrary.webview.WebviewTermAct
import mam.reader.ilibrary.webview.chrome.OpenBrowserHelper
import mam.reader.ismspohuwato.R

class ProfileFragment : BaseBindingFragment() {

    companion object {
        fun newInstance() = ProfileFragment()
    }

    /**
     * Returns the root of the binding made by the viewBinding delegate; inflater and container are
     * not used.
     */
    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View =
        binding.root

    /**
     * Order matters: initExtras must run before setHeader, which reads the roleCode it loads, and
     * getResponse registers the observer that consumes the request getProfile starts.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initExtras()
        initOnClick()
        setHeader()
        getProfile()
        getResponse()
        initNotify()
    }

    /**
     * CreateMethod.INFLATE makes the delegate inflate FragmentProfileBinding itself on first
     * access, which is why bindFragment can ignore its arguments.
     */
    private val binding: FragmentProfileBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Holds the subscription made in initNotify; onDestroy clears it so no more events reach this
     * fragment.
     */
    private val compositeDisposable = CompositeDisposable()

    private val viewModel: LandingViewModel by viewModels()

    /**
     * Last successful profile response, null until the first one arrives; both the settings button
     * and the membership menu entry check it.
     */
    private var profileModel: ProfileModel? = null

    /**
     * Role code read from preferences at start; zero means none was stored yet.
     */
    private var roleCode = 0

    /**
     * Status text shown under the name; setHeader overwrites it for most role codes, and initView
     * replaces it with the grade name for 303.
     */
    private var statusName: String? = "Kelas?"

    private var isGuest = false

    /**
     * Set from the "edit_after_join" argument; when it equals "EditProfile", every onResume
     * refetches the profile.
     */
    private var editAfterJoin: String? = ""

    /**
     * Set by the "AvatarUpdated" and "EditProfile" events and cleared by the next onResume after
     * it refetches.
     */
    private var profileUpdated = false

    /**
     * School id stored before this fragment started; an empty value makes initView broadcast the
     * organization id from the response.
     */
    private var schoolId: String = ""

    /**
     * Taken from the response organization's isDefault flag; menuParse combines it with the
     * join_to_school_feature resource.
     */
    private var isDefaultSchool = true

    private fun initExtras() {
        // Without arguments, editAfterJoin keeps its empty default.
        if (arguments != null)
            editAfterJoin = arguments?.getString("edit_after_join")
        roleCode = PreferenceManager.getInstance().getInt("role_code", 0)
        schoolId = PreferenceManager.getInstance().getString("school_id", "")!!
    }

    private fun setHeader() {
        // Skips styling when no role code is stored; the header is then styled once the profile
        // response supplies the code.
        if (roleCode != 0)
            setHeader(roleCode)
    }

    /**
     * Assigned only inside menuParse when the stored menu JSON exists, so it stays uninitialized
     * until then.
     */
    private lateinit var menuAdapter: MenuAdapter

    /**
     * Builds the grid from the JSON menu cached under GlobalVariable.MENU_LIST. It parses the full
     * list, asks a role-specific helper for the allowed names, drops every entry not named there,
     * may append a membership entry, and binds the result with a click handler keyed by entry
     * name. Runs after each profile response and on each MENU_LIST event; when no file exists,
     * nothing changes.
     */
    private fun menuParse() {
        val menuContent = getJsonFile(GlobalVariable.MENU_LIST)
        if (menuContent != null) {
            // TypeToken captures the generic ArrayList<DynamicMenu.Data> type so Gson builds typed
            // entries instead of untyped maps.
            val output = Gson().fromJson<ArrayList<DynamicMenu.Data>>(
                menuContent,
                object : TypeToken<ArrayList<DynamicMenu.Data>>() {}.type
            )
            // ini adalah kondisi untuk menyembunyikan donasi
            val isDonationEnable =
                requireContext().resources.getBoolean(R.bool.donation_feature)
            // ini adalah kondisi untuk menyembunyikan join school
            val isJoinToSchool =
                requireContext().resources.getBoolean(R.bool.join_to_school_feature)

            // Local shadow of the field: true only when the join-to-school resource is enabled and
            // the last response marked the organization as default; it is passed only to
            // guestUnregisteredMenuList.
            val isDefaultSchool =
                isJoinToSchool && this.isDefaultSchool
            val codeFromPref =
                profileModel?.data?.role?.roleCode ?: 0

            // This local roleCode shadows the field and prefers the stored preference;
            // codeFromPref, taken from profileModel, is passed as the default for the lookup.
            val roleCode = PreferenceManager.getInstance()
                .getInt("role_code", codeFromPref)

            // Each listed code picks one helper's list of allowed names; any code not listed,
            // including 0, 301 and 302, falls to guestUnregisteredMenuList.
            val menuList = when (roleCode) {
                303 -> studentMenuList(isDonationEnable)
                304 -> teacherMenuList(isDonationEnable)
                305 -> schoolAdminMenuList(isDonationEnable)
                306, 307, 310,
                312, 313, 315,
                316 -> guestRegisteredMenuList(isDonationEnable)
                999 -> administratorMenuList(isDonationEnable)
                else -> guestUnregisteredMenuList(
                    isDonationEnable,
                    isDefaultSchool
                )
            }.toCollection(ArrayList())

            // If the fragment is detached and context is null, the feature counts as enabled.
            val isFriendshipFeature = context?.resources?.getBoolean(
                R.bool.social_friendship_feature
            ) ?: true
            // The name is removed from menuList rather than from output, so it is the removeAll
            // filter below that actually drops the entry.
            if (!isFriendshipFeature)
                menuList.remove("friendship")

            // ini untuk menampilkan menu berdasarkan role permission
            output.removeAll { it.name !in menuList }
            // ini untuk kondisi menu kartu keanggotaan
            if (profileModel != null) {
                val epustaka = profileModel?.data?.epustaka
                // Membership is appended after the filter, so it appears even though no role list
                // has to name it; it is added only for 305 or 316 when the epustaka list is
                // non-empty.
                if (epustaka!!.isNotEmpty() && (roleCode == 305 || roleCode == 316)) {

                    val data = DynamicMenu.Data(
                        R.drawable.ic_moco_profile_manage_member,
                        "membership",
                        R.string.label_membership,
                        10
                    )
                    output.add(data)
                }


            }

            // The adapter gets output, the same list the click handler indexes, so position i maps
            // to output[i].
            menuAdapter = MenuAdapter(MocoApp.appContext, output)

            binding.gvMenu.adapter = menuAdapter

            // Dispatches on the name of the clicked entry; names not matched here do nothing, and
            // several names only show ComingSoonDialog.
            binding.gvMenu.setOnItemClickListener { adapterView, view, i, l ->
                when (output[i].name) {
                    "scholarship" -> {
                        ComingSoonDialog(requireActivity()).setCloseButtonClick().show()
                    }
                    "forum" -> {
                        ComingSoonDialog(requireActivity()).setCloseButtonClick().show()
                    }
                    "shelf" -> startActivity(Intent(getActivity(), ShelfAct::class.java))
                    "school_join" -> {
                        // Passes the user's name and whether a gender is known, adding the gender
                        // itself only when present.
                        val intent =
                            Intent(getActivity(), ProfileJoinToInstanceAct::class.java)
                        val name = profileModel?.data?.name
                        intent.putExtra("extra-username", name)
                        if (profileModel?.data?.gender == null) {
                            intent.putExtra("extra-gender-filled", false)
                        } else {
                            intent.putExtra("extra-gender-filled", true)
                            intent.putExtra("extra-gender", profileModel?.data?.gender)
                        }
                        // Launched through the registered launcher rather than startActivity, so
                        // that a RESULT_OK reaches the callback that refetches the profile.
                        startActivityForResult.launch(intent)
                    }
                    "help" -> {
                        OpenBrowserHelper(
                            requireActivity(),
                            AppConfig.HOWTO,
                            getString(R.string.label_help)
                        )
                    }
                    "donation" -> {
                        startActivity(Intent(getActivity(), DonationBoxAct::class.java))
                    }
                    "teacher_list" -> {
                        startActivity(Intent(getActivity(), TeacherAct::class.java))
                    }
                    "membership" -> {
                        val epustaka = profileModel?.data?.epustaka
                        // Repeats the condition used when the entry was added, using this
                        // menuParse call's local roleCode, before passing the whole profileModel
                        // as "profile".
                        if (epustaka!!.isNotEmpty() && (roleCode == 305 || roleCode == 316)) {
                            startActivity(
                                Intent(getActivity(), EpustakaMembershipAct::class.java).putExtra(
                                    "profile",
                                    profileModel
                                )
                            )
                        }
                    }
                    "attendance" -> {
                        ComingSoonDialog(requireActivity()).setCloseButtonClick().show()
                    }
                    "agenda" -> {
                        // This screen and the two below are addressed by class-name string through
                        // setClassName on the app context, so they are resolved only at launch
                        // time.
                        val intent =
                            Intent().setClassName(
                                MocoApp.appContext,
                                "mam.reader.ilibrary.services.schedule.ScheduleAct"
                            )
                        // The token is read when the entry is tapped, so it reflects the latest
                        // stored value.
                        intent.putExtra("token", PreferenceManager.getInstance().getString("token", ""))
                        startActivity(intent)
                    }
                    "score" -> {
                        ComingSoonDialog(requireActivity()).setCloseButtonClick().show()
                    }
                    "friendship" -> {
                        startActivity(Intent(getActivity(), UserFollowTabAct::class.java))
                    }
                    "rapor" -> {
                        ComingSoonDialog(requireActivity()).setCloseButtonClick().show()
                    }
                    "extracurricular" -> {
                        startActivity(
                            Intent().setClassName(
                                MocoApp.appContext,
                                "mam.reader.ilibrary.services.extracurricular.ExtraCurricularAct"
                            )
                        )
                    }
                            "virtual_board" -> {
                                val intent =
                                    Intent().setClassName(
                                        MocoApp.appContext,
                                        "amp.board.views.activity.HomeActivity"
                                    )
                                startActivity(intent)
                            }
                }
            }

        }

    }

    /**
     * Refetches when an event marked the profile stale or when the fragment was opened with
     * "EditProfile". The flag is cleared afterwards, so a later resume refetches only if a new
     * event sets it again; the argument case refetches on every resume.
     */
    override fun onResume() {
        if (profileUpdated || editAfterJoin == "EditProfile")
            getProfile()

        if (profileUpdated)
            profileUpdated = false
        super.onResume()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun unbindFragment() {
    }

    private fun initOnClick() {
        // Editing needs a loaded profile, which is passed to ProfileEditAct as "profile"; before
        // the first response, only a toast appears.
        binding.ivSetting.setOnClickListener {
            if (profileModel != null) {
                val intent = Intent(
                    activity,
                    ProfileEditAct::class.java
                )
                intent.putExtra("profile", profileModel)
                startActivity(intent)
            } else {
                requireActivity().toast(resources.getString(R.string.labal_data_failed_to_load))
            }
        }
        // The user_id is read from preferences at tap time.
        binding.btnShowProfile.setOnClickListener {
            val intent = Intent(
                MocoApp.appContext,
                ProfileAct::class.java
            )
            intent.putExtra(
                "user_id",
                PreferenceManager.getInstance().getString("user_id", "")
            )
            startActivity(intent)
        }

        // Both terms buttons open WebviewTermAct and differ only in the "load_from" value: 201
        // here and 203 below.
        binding.btnToc.setOnClickListener {
            startActivity(
                Intent(requireActivity(), WebviewTermAct::class.java)
                    .putExtra("load_from", 201)
            )
        }

        binding.btnPrivacyPolicy.setOnClickListener {
            startActivity(
                Intent(requireActivity(), WebviewTermAct::class.java)
                    .putExtra("load_from", 203)
            )
        }


    }

    /**
     * Styles the header background, button text color, settings icon and tint image by role code,
     * and sets statusName. Only 301 sets isGuest, and nothing here clears it. 303 leaves
     * statusName unchanged, so the caller supplies it. 307, 310, 312, 313 and any other unlisted
     * code go to the else branch.
     */
    private fun setHeader(roleCode: Int) {
        // Made visible before the branch; each branch sets it again.
        binding.tvSchool.visibility = View.VISIBLE
        when (roleCode) {
            301 -> {
                setBackgroundHeader(R.drawable.rectangle_round_primary_profile_landing)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.mocoColorPrimary
                    )
                )
                statusName = getString(R.string.label_guest)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_general_profile))
                binding.ivTint.setImageResource((R.drawable.ic_moco_school_white))
                isGuest = true
            }
            302 -> {
                setBackgroundHeader(R.drawable.rectangle_round_primary_profile_landing)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.mocoColorPrimary
                    )
                )
                statusName = getString(R.string.label_parent)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_general_profile))
                binding.ivTint.setImageResource((R.drawable.ic_moco_school_white))
            }
            303 -> {
                setBackgroundHeader(R.drawable.rectangle_round_primary_profile_landing)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.mocoColorPrimary
                    )
                )
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_general_profile))
                binding.ivTint.setImageResource((R.drawable.ic_moco_school_white))
            }
            304 -> {
                setBackgroundHeader(R.drawable.rectangle_round_teacher)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorTeacher
                    )
                )
                statusName = getString(R.string.label_teacher)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_regular_teacher))
                binding.ivTint.setImageResource((R.drawable.ic_moco_tutor))

            }
            305 -> {
                setBackgroundHeader(R.drawable.rectangle_round_it_support)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorSupport
                    )
                )
                statusName = getString(R.string.label_it_support_admin)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_admin))
                binding.ivTint.setImageResource((R.drawable.ic_moco_tutor))
            }
            306 -> {
                setBackgroundHeader(R.drawable.rectangle_round_head_master)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorHeadMaster
                    )
                )
                statusName = getString(R.string.label_headmaster)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_headmaster))
                binding.ivTint.setImageResource((R.drawable.ic_moco_headmaster))

            }
            999 -> {
                setBackgroundHeader(R.drawable.rectangle_round_primary_profile_landing)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.mocoColorPrimary
                    )
                )
                statusName = getString(R.string.label_super_admin)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_general_profile))
                binding.ivTint.setImageResource((R.drawable.ic_moco_tutor))
            }
            316 -> {
                setBackgroundHeader(R.drawable.rectangle_round_primary_profile_landing)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.mocoColorPrimary
                    )
                )
                statusName = getString(R.string.label_librarian)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_general_profile))
                binding.ivTint.setImageResource((R.drawable.ic_moco_tutor))
            }
            315 -> {
                setBackgroundHeader(R.drawable.rectangle_round_homeroom_head)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorHomeRoomTeacher
                    )
                )
                statusName = getString(R.string.label_homeroom_teacher)
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_teacher))
                binding.ivTint.setImageResource((R.drawable.ic_moco_tutor))
            }
            else -> {
                setBackgroundHeader(R.drawable.rectangle_round_primary_profile_landing)
                binding.btnShowProfile.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.mocoColorPrimary
                    )
                )
                // For example, 312 gets label_marcomm, while 0 or 308 gets label_guest.
                statusName = when (roleCode) {
                    312 -> getString(R.string.label_marcomm)
                    313 -> getString(R.string.label_support)
                    310 -> getString(R.string.label_sales)
                    307 -> getString(R.string.label_content_manager)
                    else -> getString(R.string.label_guest)
                }
                binding.tvSchool.visibility = View.VISIBLE
                binding.ivSetting.setImageResource((R.drawable.ic_moco_setting_general_profile))
                binding.ivTint.setImageResource((R.drawable.ic_moco_tutor))
            }
        }
    }

    /**
     * Resolves the drawable against requireContext, so it must run while the fragment is attached.
     */
    private fun setBackgroundHeader(background: Int) {
        binding.llHeader.background =
            ContextCompat.getDrawable(requireContext(), background)
    }

    /**
     * Starts the request; the result arrives through profileResponse, which getResponse observes.
     */
    private fun getProfile() {
        viewModel.profile(1)
    }

    private fun getResponse() {
        // Observes with viewLifecycleOwner so updates stop when the view is destroyed; only code 1
        // is handled, and any other code leaves the screen unchanged.
        viewModel.profileResponse.observe(viewLifecycleOwner, { helper ->
            when (helper.code) {
                1 -> {
                    // The cast assumes that a code-1 response carries a ProfileModel.
                    val getResult = helper.response as ProfileModel
                    // A missing organization counts as not default.
                    this.isDefaultSchool = getResult.data?.organization?.isDefault ?: false
                    getResult.data?.organization?.logoUrl
                        ?.let { getResult.data?.organization?.logoUrl }

                    // The role code is stored and broadcast before the views are filled; the
                    // non-null assertions require a role in every successful response.
                    PreferenceManager.getInstance()
                        .putInt("role_code", getResult.data?.role?.roleCode!!)

                    sendNotify("role_code", getResult.data?.role?.roleCode!!)
                    // Sends the full profile under "ShowDialogWelcome" to other listeners.
                    sendNotify("ShowDialogWelcome", getResult)

                    // profileModel must be set before menuParse, which reads its role and epustaka
                    // list.
                    profileModel = getResult
                    //get data from profile & set to field
                    initView(getResult)
                    // Runs after initView has already set tvStatus, so this call changes colors,
                    // icons and, for most codes, statusName, but not the visible status text.
                    setHeader(getResult.data?.role?.roleCode!!)
                    menuParse()

                    // Saves the profile data as JSON under "elibrary_profile_data".
                    val gson = Gson()
                    val json = gson.toJson(profileModel!!.data)
                    storeFileJson("elibrary_profile_data", json)

                }
            }
        })
    }

    /**
     * Subscribes to the app-wide notify stream and adds the disposable to compositeDisposable.
     * AvatarUpdated and EditProfile only mark the profile stale for onResume, ChangePassword
     * closes the host activity, and a MENU_LIST event rebuilds the grid from the updated file.
     */
    private fun initNotify() {
        getNotify(compositeDisposable) { helper ->
            when (helper.TAG) {
                "AvatarUpdated" -> {
                    profileUpdated = helper.response as Boolean
                }
                "EditProfile" -> {
                    profileUpdated = helper.response as Boolean
                }
                "ChangePassword" -> {
                    activity?.finish()
                }
                GlobalVariable.MENU_LIST -> {
                    menuParse()
                }
            }
        }
    }

    /**
     * Fills the name, avatar, status and school views, mirrors profile fields into
     * PreferenceManager, and broadcasts the school name and id.
     */
    private fun initView(profile: ProfileModel) {
        val data = profile.data
        loadAvatarNoCache(
            data?.avatarUrl,
            binding.civAvatar,
            data?.name.toString()
        )


        binding.tvName.text = data?.name
        // schoolId is read once in initExtras and is not updated here, so if it was empty at
        // start, this fragment instance broadcasts the id on every response.
        if (schoolId.isEmpty()) {
            println("school-id : ${data?.organization?.id}")
            data?.organization?.id?.let {
                sendNotify(
                    "school_id",
                    it
                )
            }
        }
        // setHeader must run first because it sets statusName; for 303 the grade name then
        // replaces it, so a grade named "7A" shows "7A", and a missing grade leaves it null.
        setHeader(data?.role?.roleCode!!)
        if (data.role?.roleCode == 303)
            statusName = data.grade?.gradeName

        requireContext().resources.getBoolean(R.bool.join_to_school_feature)

        PreferenceManager.getInstance().putString("schoolName", data.organization?.organizationName ?: "")

        binding.tvStatus.text = statusName
        binding.tvSpace.text = ""
        binding.tvSchool.text = data.organization?.organizationName
        sendNotify("schoolName", data.organization?.organizationName ?: "")
        PreferenceManager.getInstance()
            .putString("school_id", data.organization?.id ?: "")
        PreferenceManager.getInstance()
            .putString("username", profile.data?.name ?: "")
        PreferenceManager.getInstance()
            .putString("avatar_url", profile.data?.avatarUrl ?: "")
        PreferenceManager.getInstance()
            .putInt("role_code", profile.data?.role?.roleCode ?: 0)
        PreferenceManager.getInstance()
            .putInt("grade_level", profile.data?.gradeLevel ?: 0)
        // Uses data.organizationCategory when no grade exists and the organization's category
        // otherwise; missing values are stored as "".
        PreferenceManager.getInstance()
            .putString(
                "school_category",
                if (profile.data?.grade == null)
                    profile.data?.organizationCategory ?: ""
                else
                    profile.data?.organization?.organizationCategory ?: ""
            )

        // Sent last, after all the preference writes above.
        sendNotify("hit_book_content", true)
    }

    /**
     * Registered as a property initializer, so it exists at construction, as
     * registerForActivityResult requires before the fragment is created. On RESULT_OK it refetches
     * the profile and shows the returned "RequestJoinToSchoolMessage"; any other result is
     * ignored.
     */
    private val startActivityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            getProfile()
            // Handle the Intent
            val thanksMessage = intent?.getStringExtra("RequestJoinToSchoolMessage")
            // A missing extra becomes the text "null" through toString.
            showDialogThanksGiving(thanksMessage.toString())
        }

    }

    /**
     * The title comes from label_thanks, and label_close is passed as the third argument.
     */
    private fun showDialogThanksGiving(message: String) {
        val title = getString(R.string.label_thanks)
        val description = getString(R.string.label_close)
        val bottomSheetWelcome =
            BottomSheetWelcomeGuest.newInstance(
                title,
                message,
                description
            )
        // Closing only dismisses the sheet.
        bottomSheetWelcome.listener = object : BottomSheetWelcomeGuest.OnClickListener {
            override fun onClose() = bottomSheetWelcome.dismiss()
        }
        bottomSheetWelcome.show(
            requireActivity().supportFragmentManager,
            bottomSheetWelcome.tag
        )
    }
}
