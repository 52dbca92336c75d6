/*
 * Runs the profile editing screen: it loads the signed-in user's profile, lets the user change one
 * field at a time, replace the avatar, open the password, district and privacy screens, and log
 * out. On setup it registers observers on several view models, subscribes to app notifications,
 * and then asks ProfileViewModel for the profile. When the profile arrives, initView fills the
 * fields and a ProfileModel.Data snapshot, and only then does initOnClick attach the click
 * handlers that read that snapshot. Each edit goes through editProfile, which records the field
 * name and value in shared state so the update response knows which view and snapshot field to
 * refresh. An avatar goes through picking or capture, a size check, compression, upload, and then
 * editProfile with the returned file id; logout goes through a confirmation sheet, a server call,
 * and actionLogout, which clears local state and restarts at IntroAct.
 */
package mam.reader.ilibrary.profile

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.FileUtilsPath
import com.zalvivio.core.utils.MocoHelpers
import com.zalvivio.core.utils.RequestBodyParams
import com.zalvivio.core.utils.fileSizeAllowed
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.hiddenKeyboardInFirst
import com.zalvivio.core.utils.loadAvatarNoCache
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.AuthResponse
import com.zalvivio.ilibrarycore.model.DistrictModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UpdateProfileResponse
import com.zalvivio.ilibrarycore.model.UploadFileStorageClientModel
import com.bumptech.glide.Glide
import com.github.ybq.android.spinkit.style.Circle
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.initialize
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.enums.EPickType
import com.vansuita.pickimage.listeners.IPickResult

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.size

import io.reactivex.disposables.CompositeDisposable

import isfaaghyth.app.notify.Notify
import isfaaghyth.app.notify.NotifyProvider

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.databinding.ActivityEditProfileBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.dialog.BottomSheetWithAutoCompleteTextView
import mam.reader.ilibrary.dialog.BottomSheetWithEditText
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileGraphViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileViewModel
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ilibrary.uploadviewmodel.UploadFileViewModel
import mam.reader.ilibrary.webview.WebviewTermAct
import mam.reader.ismspohuwato.R

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own BottomSheetFragment.OnClickListener for the logout confirmation, and its
 * own IPickResult for the PickImageDialog used below API 33.
 */
class ProfileEditAct: BaseBindingActivity(), BottomSheetFragment.OnClickListener, IPickResult {

    /**
     * Set from the district screen's result. The request sends only the district id, so the
     * "district_id" branch of the update response reads the display name from here.
     */
    private var districtModel: DistrictModel.Data? = null
    /**
     * True between confirming logout in onYes and a failed logout response; handleError and the
     * invalid_token branch read and reset it.
     */
    private var logoutClick = false

    /**
     * Receives the result of ProfileEditDistrictAct. On RESULT_OK it reads the serializable
     * "district" extra and, if it has an id, sends that id as the "district_id" field.
     */
    private val startActivityForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK){
            val data: Intent? = result.data
            districtModel = data?.extras?.getSerializable("district") as DistrictModel.Data
            districtModel?.id?.let {
                editProfile("district_id",
                    it,"profile")
            }
        }
    }

    override fun statusBarColor(): Int {
        return 0
    }

    /**
     * Row layout passed to the gender autocomplete dialog, together with R.id.tv_list_item as the
     * text view inside each row.
     */
    val adapterItemLayout: Int
        get() = R.layout.item_join_to_school_list

    /**
     * Inflated on first access by the view binding delegate; setLayout hands its root to the base
     * activity.
     */
    private val binding: ActivityEditProfileBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: ProfileViewModel by viewModels()
    private val landingViewModel: LandingViewModel by viewModels()
    private val uploadFileViewModel: UploadFileViewModel by viewModels()
    private val profileGraphViewModel: ProfileGraphViewModel by viewModels()
    private val shelfViewModel: ShelfViewModel by viewModels()
    /**
     * Snapshot of the editable profile fields. It is assigned in initView, and initOnClick runs
     * right after that, so the click handlers that read it are attached only once it holds a
     * value.
     */
    private lateinit var profileEditModel: ProfileModel.Data

    private var bottomSheet: BottomSheetFragment? = null

    /**
     * Name of the field sent by the latest editProfile call; the code-1 branch of the profile
     * observer switches on it. Defaults to "name" and is shadowed by the parameter of
     * onRequestPermissionsResult.
     */
    private var requestCode = "name"

    /**
     * Holds the notification subscriptions made in initNotify, so onDestroy can end them together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Request code for the camera permission request, matched again in onRequestPermissionsResult.
     */
    private val PERMISSION_OF_CAMERA = 1
    /**
     * Written by compressImage once compression finishes and read by uploadFile straight after.
     */
    private var compressedImageFile: File? = null
    /**
     * Value sent by the latest editProfile call; the success branch writes it into the snapshot
     * and the matching field.
     */
    private var lastEditedValue: String = ""

    /**
     * "file:" plus the absolute path of the capture file made by createImageFile; the camera
     * result parses it back into a Uri.
     */
    private var mCurrentPhotoPath: String? = null

    override fun setLayout(): View {
        return binding.root
    }

    /**
     * Order matters: getResponse attaches the observers, and initNotify subscribes to events,
     * before getUserProfile starts the request whose result fills the screen.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_edit_email), R.color.white,4f)
        hiddenKeyboardInFirst(window)
        getResponse()
        initNotify()
        getUserProfile()

    }

    private fun getUserProfile() {
        // The observer in getResponse treats response code 3 as the ProfileModel returned by this
        // call.
        viewModel.profile(3)
    }

    /**
     * Wraps the compressed avatar in a multipart part named "file" and sends it with the stored
     * school and user ids and the "images/avatars" folder. Code 2 in the upload observer handles
     * the returned object and chains it into editProfile.
     */
    private fun uploadFile() {

        val fileBody = RequestBodyParams().requestBody(compressedImageFile)

        val fileMultipart = MultipartBody.Part.createFormData(
            "file",
            compressedImageFile?.name,
            fileBody
        )

        uploadFileViewModel.uploadFile(
            2,
            PreferenceManager.getInstance().getString("school_id","").toString(),
            "images/avatars",
            fileMultipart,
            PreferenceManager.getInstance().getString("user_id","").toString()
        )
    }

    /**
     * Ends the notification subscriptions before the base class tears the activity down, so no
     * handler runs against a destroyed screen.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen, and the call still falls through to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Copies eight fields from the server profile into a new snapshot, then fills the views. The
     * avatar, name and phone are shown as received. A bio that is null, empty or the literal text
     * "null" is shown as blank. For example, a bio of "null" leaves etBio empty.
     */
    fun initView(data: ProfileModel.Data?){

        val avatarUrl = data?.avatarUrl
        val userName = data?.name
        val userNumber = data?.phone
        val userBio = data?.bio
        val userAddress = data?.address
        val userGender = data?.gender
        val userMail = data?.email
        val userDistrict = data?.districtName

        // A new object rather than the server one, so later edits change only this local copy.
        profileEditModel = ProfileModel.Data(
            address = userAddress,
            avatarUrl = avatarUrl,
            bio = userBio,
            districtName = userDistrict,
            email = userMail,
            gender = userGender,
            name = userName,
            phone = userNumber,
            )

        loadAvatarNoCache(avatarUrl, binding.ivAvatar, data?.name)
        binding.etFullName.setText(data?.name)
        binding.etPhoneNumber.setText(data?.phone)
        if (!userBio.isNullOrEmpty() && userBio != "null"){
            binding.etBio.setText(userBio)
        } else {
            binding.etBio.setText("")
        }
        binding.etAddress.setText(data?.address)
        // A null gender skips genderConvert and sets null text. Any value other than "L" shows the
        // female label.
        binding.etGenderUser.setText(userGender?.let { genderConvert(it) })
        binding.etEmail.setText(data?.email)
        binding.etDistrict.setText(data?.districtName)
    }


    /**
     * Attaches the screen's click handlers. It runs on every code-3 response, and
     * setOnClickListener replaces the previous listener, so a second profile load does not stack
     * handlers. Most fields have an icon button and the text field itself, and both open the same
     * dialog.
     */
    private fun initOnClick() {

        binding.ibFullName.setOnClickListener {
            fullNameDialog()
        }

        binding.etFullName.setOnClickListener {
            fullNameDialog()
        }

        binding.ibPhoneNumber.setOnClickListener {
            phoneNumberDialog()
        }

        binding.etPhoneNumber.setOnClickListener {
            phoneNumberDialog()
        }

        binding.ibAddress.setOnClickListener {
            addressDialog()
        }

        binding.etAddress.setOnClickListener {
            addressDialog()
        }

        binding.ibDistrict.setOnClickListener {
            // The icon button opens the district screen without extras. The text field below also
            // passes the current "district_name".
            startActivityForResult.launch(
                Intent(this, ProfileEditDistrictAct::class.java))
        }

        binding.etDistrict.setOnClickListener {
            startActivityForResult.launch(Intent(this, ProfileEditDistrictAct::class.java).putExtra("district_name", profileEditModel.districtName))
        }

        binding.ibBio.setOnClickListener {
            bioDialog()
        }

        binding.etBio.setOnClickListener {
            bioDialog()
        }

        binding.ibGenderUser.setOnClickListener {
            genderDialog()
        }

        binding.etGenderUser.setOnClickListener {
            genderDialog()
        }

        // Changing the avatar needs the camera permission first. On API 33 and up, chooseImage
        // offers the system photo picker or the camera. Below that, PickImageDialog offers both
        // and reports back through onPickResult.
        binding.ibChangeAvatar.setOnClickListener {
            if(MocoHelpers.getInstance().isPermissionGranted(Manifest.permission.CAMERA)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    chooseImage(this)
                } else {
                    PickImageDialog.build(
                        PickSetup()
                            .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                            .setSystemDialog(false)
                            .setGalleryChooserTitle("Gallery")
                            .setCameraChooserTitle("Camera")
                    ).setOnPickResult(this)
                        .show(this)
                }
            }else{
                // Without the permission, it requests it, and onRequestPermissionsResult opens the
                // picker once the permission is granted.
                try {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_OF_CAMERA
                    )
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        }

        binding.ibPassword.setOnClickListener {
            // The password screen gets the snapshot's email under "extra-email". The text field
            // below does the same.
            val intent = Intent(this, ProfileEditPasswordAct::class.java)
            intent.putExtra("extra-email", profileEditModel.email)
            startActivity(intent)
        }

        binding.etPassword.setOnClickListener {
            val intent = Intent(this, ProfileEditPasswordAct::class.java)
            intent.putExtra("extra-email", profileEditModel.email)
            startActivity(intent)

        }
        // Both privacy entries open WebviewTermAct with "load_from" set to 203.
        binding.tvPrivacyPolicy.setOnClickListener { startActivity(Intent(this, WebviewTermAct::class.java)
            .putExtra("load_from", 203)) }
        binding.ibPrivacyPolicy.setOnClickListener { startActivity(Intent(this, WebviewTermAct::class.java)
            .putExtra("load_from", 203)) }
        // Logout starts with a confirmation sheet; the actual request is sent from onYes.
        binding.btnLogout.setOnClickListener { dialogAction() }




    }

    /**
     * Opens a text sheet prefilled with the current name, or blank if there is none. Saving sends
     * the new text as "name" and closes the sheet. The phone, address and bio dialogs follow the
     * same pattern.
     */
    private fun fullNameDialog(){
        val title = getString(R.string.label_full_name)
        val editTitle = getString(R.string.label_edit_name)
        val editDesc = getString(R.string.label_edit_name_notice)
        val yes = getString(R.string.label_save)
        val no = getString(R.string.label_cancel)

        val dialog = BottomSheetWithEditText.newInstance(title, editTitle,
            editDesc, yes, no)
        dialog.textHint = getString(R.string.hint_complete_your_name)
        dialog.previousValue = profileEditModel.name ?: ""
        dialog.listener = (object : BottomSheetWithEditText.OnClickListener{
            override fun onYes(text: String) {
                editProfile("name", text,"profile")
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, dialog.tag)
    }

    private fun phoneNumberDialog(){
        val title = getString(R.string.label_number_phone)
        val editTitle = getString(R.string.label_edit_number_phone)
        val editDesc = getString(R.string.label_edit_number_phone_notice)
        val yes = getString(R.string.label_save)
        val no = getString(R.string.label_cancel)
        val dialog = BottomSheetWithEditText.newInstance(title, editTitle,
            editDesc, yes, no)

        // Asks the sheet for its numeric input mode for phone entry.
        dialog.usingEditTextNumber = true
        dialog.textHint = getString(R.string.label_input_your_contact_number)
        dialog.previousValue = profileEditModel.phone ?: ""
        dialog.listener = (object : BottomSheetWithEditText.OnClickListener{
            override fun onYes(text: String) {
                editProfile("phone", text,"profile")
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, dialog.tag)
    }

    private fun addressDialog(){
        val title = getString(R.string.label_address_according_identity)
        val editTitle = getString(R.string.label_edit_your_address)
        val editDesc = getString(R.string.label_edit_your_address_notice)
        val yes = getString(R.string.label_save)
        val no = getString(R.string.label_cancel)
        val dialog = BottomSheetWithEditText.newInstance(title, editTitle,
            editDesc, yes, no)
        dialog.textHint = getString(R.string.label_edit_your_address)
        dialog.previousValue = profileEditModel.address ?: ""
        dialog.listener = (object : BottomSheetWithEditText.OnClickListener{
            override fun onYes(text: String) {
                editProfile("address", text,"profile")
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, dialog.tag)
    }

    /**
     * Gender uses an autocomplete sheet whose options come from R.array.gender, each drawn with
     * adapterItemLayout and R.id.tv_list_item.
     */
    private fun genderDialog(){
        val title = getString(R.string.gender)
        val editTitle = getString(R.string.label_edit_your_gender)
        val editDesc = getString(R.string.label_edit_your_district_gender)

        val yes = getString(R.string.label_save)
        val no = getString(R.string.label_cancel)
        val dialog = BottomSheetWithAutoCompleteTextView
            .newInstance(title, editTitle, editDesc,
                yes, no,
                adapterItemLayout,
                R.id.tv_list_item,
                R.array.gender)
        dialog.textHint = getString(R.string.label_edit_your_gender)
        // The prefill maps "L" to the first literal and any other value, null included, to the
        // second.
        dialog.previousValue = if (profileEditModel.gender == "L") "Laki-laki" else "Perempuan"
        dialog.listener = (object : BottomSheetWithAutoCompleteTextView.OnClickListener{
            override fun onYes(s: String?) {
                // A null selection becomes the string "null" through toString before it is sent.
                editProfile("gender", s.toString(),"profile")
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, dialog.tag)
    }

    /**
     * The prefill uses the same rule as initView, so a bio of null, empty or "null" starts blank.
     */
    private fun bioDialog(){

        val title = getString(R.string.label_biography)
        val editTitle = getString(R.string.label_edit_biography)
        val editDesc = getString(R.string.label_edit_biography_desc)
        val yes = getString(R.string.label_save)
        val no = getString(R.string.label_cancel)
        val dialog = BottomSheetWithEditText.newInstance(title, editTitle,
            editDesc, yes, no)
        dialog.textHint = getString(R.string.label_your_biography)
        if (!profileEditModel.bio.isNullOrEmpty() && profileEditModel.bio != "null"){
            dialog.previousValue = profileEditModel.bio.toString()
        } else {
            dialog.previousValue = ""
        }
        dialog.listener = (object : BottomSheetWithEditText.OnClickListener{
            override fun onYes(text: String) {
                editProfile("bio", text,"profile")
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show(supportFragmentManager, dialog.tag)
    }

    /**
     * Saves the field name and value before sending, so the response knows what to apply. Because
     * both fields hold only the latest call, a response is always applied to the edit sent last.
     * For example, editProfile("bio", "hi", "profile") sends
     * {"scope":"profile","data":{"bio":"hi"}} with request code 1.
     */
    fun editProfile(property: String, value: String, scope: String) {
        lastEditedValue = value
        requestCode = property

        val data = JsonObject().apply {
            addProperty(property, value)
        }

        val params = JsonObject().apply {
            addProperty("scope", scope)
            add("data", data)
        }
        viewModel.editProfile(1, params)
    }

    /**
     * Registers observers for profile fetch and update, avatar upload, logout, and profile graph
     * errors. Each one branches on the response code carried with the result.
     */
    private fun getResponse() {
        viewModel.response.observe(this) {
            when (it.code) {
                -1 -> {
                    if (it.response as Boolean) {
                        "loading".log("show")
                    } else {
                        "loading".log("hidden")
                    }
                }
                3 -> {
                    // The profile must be in the snapshot before initOnClick runs, because the
                    // handlers read it.
                    initView((it.response as ProfileModel).data)
                    initOnClick()
                }

                // Code 1 is a successful update. The branch matching requestCode copies
                // lastEditedValue into the snapshot and its field. Then, for every field, the
                // activity marks its result OK and broadcasts "EditProfile".
                1 -> {
                    val response = it.response as UpdateProfileResponse
                    when (requestCode) {
                        "name" -> {
                            profileEditModel.name = lastEditedValue
                            binding.etFullName.setText(lastEditedValue)
                            // Only the name branch shows the server's message; a null message is
                            // shown as "null".
                            toast(this, response.data?.message.toString())
                        }
                        "phone" -> {
                            profileEditModel.phone = lastEditedValue
                            binding.etPhoneNumber.setText(lastEditedValue)
                        }
                        "address" -> {
                            profileEditModel.address = lastEditedValue
                            binding.etAddress.setText(lastEditedValue)
                        }
                        "district_id" -> {
                            // lastEditedValue holds the district id here, so the name comes from
                            // districtModel.
                            profileEditModel.districtName = districtModel?.name
                            binding.etDistrict.setText(districtModel?.name)
                        }
                        "bio" -> {
                            profileEditModel.bio = lastEditedValue
                            binding.etBio.setText(lastEditedValue)
                        }
                        "gender" -> {
                            profileEditModel.gender = lastEditedValue
                            // The raw value is stored, and genderConvert turns it into a label for
                            // display.
                            binding.etGenderUser.setText(genderConvert(lastEditedValue))
                        }
                        "avatar_file_id" -> {
                            // The avatar view already shows the picked image from the pick
                            // handlers, so this branch only hides the progress, broadcasts
                            // "AvatarUpdated" and confirms.
                            progressImageUpdate(false)
                            sendNotify("AvatarUpdated", true)
                            toast(this, getString(R.string.message_upload_image_successfully))
                        }
                    }
                    setResult(Activity.RESULT_OK)

                    sendNotify("EditProfile", true)
                }

                0 -> {
                    // A failed update only hides the avatar progress, and the fields keep their
                    // old values.
                    progressImageUpdate(false)
                }
            }
        }
        uploadFileViewModel.response.observe(this) {
            when (it.code) {
                // Upload failure. A ResponseBody is read as JSON and its "errorMessage" decides
                // the handling: text containing the quota phrase opens an info sheet tagged
                // "QUOTASTORAGE", and anything else is shown as a toast. A body that is not JSON
                // is only logged. Any other error is treated as a string and shown.
                0 -> {

                    if (it.response is ResponseBody) {
                        val errorResponseBody = (it.response as ResponseBody).byteStream()
                        val errResponse: String = errorResponseBody.reader().readText()
                        try {
                            val jsonError = JSONObject(errResponse)
                            val errMessage = jsonError.getString("errorMessage")

                            if (errMessage.contains("Quota capacity is exceed")) {
                                val title =
                                    getString(R.string.label_error_storageclient_full_title)
                                val description =
                                    getString(R.string.label_error_storageclient_full_content)
                                val close = getString(R.string.close)
                                val dialog = BottomSheetInfo.newInstance(title, description, close)
                                dialog.listener = (object : BottomSheetInfo.OnClickListener {
                                    override fun onCancel() {
                                        dialog.dismiss()
                                    }

                                })
                                dialog.show(supportFragmentManager, "QUOTASTORAGE")
                            } else {
                                toast(this, errMessage)
                            }
                        } catch (e: JSONException) {
                            "Err".log(errResponse)
                        }
                    } else {
                        val err = it.response as String
                        toast(this, err)
                        "Err".log(err)
                    }

                    progressImageUpdate(false)
                    // revert to the previous avatar on failure
                    loadAvatarNoCache(profileEditModel.avatarUrl, binding.ivAvatar, profileEditModel.name)
                }
                2 -> {
                    // On success, the stored object's objId goes out as "avatar_file_id", and its
                    // result arrives in the code-1 branch above.
                    when (it.response) {
                        is UploadFileStorageClientModel -> {
                            editProfile("avatar_file_id", (it.response as UploadFileStorageClientModel).objId,"profile")
                        }
                    }
                }
            }
        }

        // Logout results. Code -1 toggles the button's loading state, and code 2 runs the local
        // logout with the server's message.
        landingViewModel.logoutResponse.observe(this) {
            when (it.code) {
                -1 -> {
                    if (it.response as Boolean) {
                        isLoading(true)
                    } else {
                        isLoading(false)
                    }
                }
                2 -> {
                    actionLogout((it.response as AuthResponse).data?.message)
                }
                0 -> {
                    if (it.response is ResponseBody) {
                        val errorResponseBody = (it.response as ResponseBody).byteStream()
                        val errResponse: String = errorResponseBody.reader().readText()
                        try {
                            // The error body is parsed as an AuthResponse. On "revoked_token" the
                            // app still signs out locally. On "invalid_token" it reports the
                            // failure and clears logoutClick. Any other code, or a body that does
                            // not parse, shows a network problem message.
                            val response = Gson().fromJson(errResponse, AuthResponse::class.java)
                            when (response.error?.code) {
                                "revoked_token" -> {
                                    toast(this, response.error?.message ?: "")
                                    actionLogout()
                                }
                                "invalid_token" -> {
                                    "LOGOUTERR".log(errResponse)
                                    toast(
                                        this,
                                        getString(R.string.label_failed_to_logout)
                                    )
                                    logoutClick = false
                                }
                                else -> {
                                    "LOGOUTERR".log(errResponse)
                                    toast(
                                        this,
                                        getString(R.string.message_network_problem_occurred)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            "LOGOUTERR".log(errResponse)
                            toast(
                                this,
                                getString(R.string.message_network_problem_occurred)
                            )
                        }
                    } else {
                        // A string error goes to handleError, which decides from logoutClick
                        // whether to report a failed logout.
                        val err = it.response as String
                        handleError(err)
                    }
                }
            }
        }
        profileGraphViewModel.response.observe(this) {
            // Errors from the graph view model are only logged.
            if (it.code == 0) "Err".log(it.response as String)
        }

    }

    /**
     * While loading, the logout button is disabled and shows a spinning Circle at its start, sized
     * w by w from distance_25dp. Turning loading off re-enables the button and removes the
     * drawable. Both branches apply the same grey background and text colour.
     */
    private fun isLoading(state: Boolean) {
        if (state) {
            val textSize = resources.getDimension(R.dimen.distance_0_3)
            val w = resources.getDimension(R.dimen.distance_25dp)
            val circularProgressDrawable = Circle().apply {
                bounds = Rect(0, 0, w.toInt(), w.toInt())
                setScale(textSize)
                this.color = ContextCompat.getColor(this@ProfileEditAct, R.color.colorGray)
                start()
            }

            binding.btnLogout.apply {
                isEnabled = false
                setBackgroundResource(R.drawable.button_rounded_grey)
                setTextColor(ContextCompat.getColor(this@ProfileEditAct, R.color.colorGray))
                setCompoundDrawables(circularProgressDrawable, null, null, null)

            }
        } else {
            binding.btnLogout.apply {
                isEnabled = true
                setBackgroundResource(R.drawable.button_rounded_grey)
                setTextColor(ContextCompat.getColor(this@ProfileEditAct, R.color.colorGray))

                setCompoundDrawables(null, null, null, null)
            }
        }
    }

    /**
     * Tries to create a FirebaseApp named after the stored email, using options read from
     * resources. If that throws, for example because an app with that name already exists or the
     * options are null, it returns the existing instance registered under the email.
     */
    private fun getFirebaseApp(): FirebaseApp {
        val prefs= PreferenceManager.getInstance()
        val email = prefs.getString("email", "") ?: ""
        return try {
            val options = FirebaseOptions.fromResource(this.applicationContext)
            Firebase.initialize(this, options!!, email)
        } catch (e: Exception) {
            FirebaseApp.getInstance(email)
        }
    }


    /**
     * Deletes the messaging token through the email-named app and falls back to the default
     * FirebaseMessaging instance if that lookup throws. An OnCompleteListener runs only on a
     * finished task, so isComplete is true and the cleanup runs whether or not the deletion
     * succeeded.
     */
    private fun actionLogout(message: String? = null) {

        val task = try {
            getFirebaseApp()[FirebaseMessaging::class.java].deleteToken()
        }catch (e: Exception) {
            FirebaseMessaging.getInstance().deleteToken()
        }

        task.addOnCompleteListener {
            if (it.isComplete) {

                // These values are read before googleSignOut and written back after it, and the
                // current user id is saved under "first_open_schoolservice_userid". The welcome
                // dialog flag is reset to false.
                val prefs= PreferenceManager.getInstance()
                val baseURLHost = prefs.getString("base_url_host", "")!!
                val baseDlsURLHost = prefs.getString("dls_base_url_host", "")!!

                val modeType = prefs.getInt("mode", 1)
                val firstOpenSchoolServices = prefs.getBool("first_open_schoolservices", false)
                val firstOpenSchoolServicesUserId = prefs.getString("user_id", "")!!
                GlobalApp.getInstance()?.googleSignOut()
                prefs.putBoolean("save_welcome_dialog", false)
                prefs.putInt("mode", modeType)
                prefs.putString("base_url_host", baseURLHost)
                prefs.putString("dls_base_url_host", baseDlsURLHost)
                prefs.putBoolean("first_open_schoolservices", firstOpenSchoolServices)
                prefs.putString("first_open_schoolservice_userid", firstOpenSchoolServicesUserId)

                // The access, refresh and notification tokens are removed from the base preference
                // store in one batch.
                val editor = PreferenceManager.getBasePreference().edit()
                editor.remove("token")
                editor.remove("refresh_token")
                editor.remove("notification_token")
                editor.apply()
                editor.apply()

                // Order: alarm notification, blocking cleanup finished before going on, background
                // cleanup left running, then image memory and the cache directory cleared before
                // navigation.
                validateAlarm()
                runBlocking {
                    actionLogoutBlocking(this@ProfileEditAct)
                }

                CoroutineScope(Dispatchers.IO).launch {
                    actionLogoutAsync(this@ProfileEditAct)
                }

                Glide.get(this).clearMemory()
                this@ProfileEditAct.cacheDir.deleteRecursively()
                isLoading(false)
                if (message != null){
                    toast(this, message)
                }
                // CLEAR_TASK with NEW_TASK starts IntroAct as a fresh task. finishAffinity then
                // closes the remaining activities of this affinity.
                val intent = Intent(this, IntroAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                // 0 is Activity.RESULT_CANCELED.
                setResult(0)
                finishAffinity()
            }
        }
    }

    /**
     * Broadcasts "alarm_is_active" only when the stored flag of that name is true.
     */
    private fun validateAlarm(){
        val prefs= PreferenceManager.getInstance()
        if (prefs.getBool(
                "alarm_is_active", false)){
            sendNotify("alarm_is_active", true)
        }
    }

    /**
     * Deletes the top-level entries of the app's files directory. If listFiles returns null,
     * nothing happens, and File.delete does not remove a directory that still has contents.
     */
    internal fun clearInternalFiles() {
        MocoApp.getAppContext().filesDir?.let {
            it.listFiles()?.forEach {
                it.delete()
            }
        }
    }

    /**
     * Two subscriptions feed the same disposable. The tagged notify stream closes the screen on
     * "ChangePassword" and logs out on "TokenRevoke", and the plain String stream also logs out on
     * "TokenRevoke".
     */
    private fun initNotify(){

        compositeDisposable.getNotify{
            when(it.TAG){
                "ChangePassword" -> finish()
                "TokenRevoke" -> {
                    actionLogout()
                }
            }
        }

        compositeDisposable.add(
            Notify.listen(String::class.java, NotifyProvider(),
                onNext = {result ->
                    when(result){
                        "TokenRevoke"-> actionLogout()
                    }
                },
                onError = {
                    "Notify Error:".log(it.message!!)
                }
            )
        )
    }

    /**
     * Keeps the sheet in a field so onYes and onCancel, called through this activity as its
     * listener, can dismiss it and drop the reference.
     */
    private fun dialogAction(){
        val title = getString(R.string.label_exit_from_app)
        val desc = getString(R.string.label_exit_from_app_confirmation)
        val yes = getString(R.string.exit)
        val no = getString(R.string.label_cancel)
        bottomSheet = BottomSheetFragment.newInstance(title, desc, yes, no )
        bottomSheet?.listener = this
        bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
    }

    /**
     * Sends the logout with request code 2, tells the player to stop, closes the sheet, and sets
     * logoutClick so a failed response can be reported.
     */
    override fun onYes() {
        landingViewModel.logout(2)
        sendNotify("player_stop",true)
        bottomSheet?.dismiss()
        bottomSheet = null
        logoutClick = true

    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private fun handleError(errorCode: String) {
        // A "500" shows a server error toast through the application context. Other codes show a
        // logout failure only while a logout is pending, clearing the flag; otherwise they are
        // just logged.
        when (errorCode) {
            "500" -> {
                toast(MocoApp.getAppContext(), getString(R.string.label_server_error))
            }
            else -> {
                when {
                    logoutClick -> {
                        toast(this, getString(R.string.label_failed_to_logout))
                        logoutClick = false
                    }
                    else -> "Err".log(errorCode)
                }
            }
        }
    }

    /**
     * Shows or hides the avatar upload progress. compressImage turns it on, and the upload and
     * update results turn it off.
     */
    private fun progressImageUpdate(state: Boolean){
        if (state){
            binding.progress.visibility = View.VISIBLE
        } else {
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * Resolves the Uri to a file, then, in a coroutine tied to the activity's lifecycle,
     * compresses it at quality 70 with a size limit of 800 * 1024 = 819,200 bytes. Only after the
     * compressed file is stored does it show progress and upload, so uploadFile always reads the
     * new file.
     */
    private fun compressImage(fileUri: Uri){
        val file = FileUtilsPath.from(this, fileUri)
        lifecycleScope.launch {
            compressedImageFile = Compressor.compress(applicationContext, file) {
                quality(70)
                size(800 * 1024)
            }
            progressImageUpdate(true)
            uploadFile()
        }
    }

    /**
     * "L" gives the male label, and any other string gives the female label.
     */
    private fun genderConvert(gender: String): String {
        return when(gender){
            "L" ->  getString(R.string.label_gender_male)
            else -> getString(R.string.label_gender_female)
        }
    }

    /**
     * Result of PickImageDialog. Errors are ignored, and the `!!` assumes a non-null result. An
     * image within fileSizeAllowed is compressed and uploaded, and previewed at once from its Uri.
     * A file that is too large shows a snackbar instead, and exceptions from file resolution are
     * printed.
     */
    override fun onPickResult(r: PickResult?) {
        if (r!!.error == null){
            try {
                val file = FileUtilsPath.from(this, r.uri)
                if (file.fileSizeAllowed()){
                    compressImage(r.uri)
                    loadAvatarNoCache(r.uri.toString(), binding.ivAvatar, profileEditModel.name)
                } else {
                    snackBar(this, findViewById<View>(android.R.id.content), getString(R.string.label_file_size_not_allowed))
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun selectImageFromGallery() {
        // Uses the system photo picker action, which is why it is reached only on API 33 and up;
        // the result goes to galleryIntent.
        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
        intent.type = "image/*"
        galleryIntent.launch(intent)
    }

    /**
     * Handles a gallery pick with the same size check, compression, upload and preview as
     * onPickResult.
     */
    private val galleryIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val fileUri = result.data?.data
            try {
                val file = FileUtilsPath.from(this, fileUri)
                if (file.fileSizeAllowed()){
                    compressImage(fileUri!!)
                    loadAvatarNoCache(fileUri.toString(), binding.ivAvatar, profileEditModel.name)
                } else {
                   snackBar(this, findViewById<View>(android.R.id.content), getString(R.string.label_file_size_not_allowed))
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun takePhotoFromCamera() {
        // The camera app writes into the FileProvider Uri passed as EXTRA_OUTPUT. If
        // createImageFile returns null, the capture is not started.
        val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val photoFile: File = createImageFile() ?: return
            val photoURI = FileProvider.getUriForFile(
                applicationContext,
                "$packageName.com.vansuita.pickimage.provider",
                photoFile
            )
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            cameraIntent.launch(takePicture)
        } catch (ex: IOException) {
        }
    }

    /**
     * After a capture, the photo is found through the path saved by createImageFile, not the
     * result intent, and then goes through the same size check, compression and upload.
     */
    private val cameraIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val fileUri = Uri.parse(mCurrentPhotoPath)
            try {
                val file = FileUtilsPath.from(this, fileUri)

                if (file.fileSizeAllowed()){
                    compressImage(fileUri)
                    loadAvatarNoCache(fileUri.toString(), binding.ivAvatar, profileEditModel.name)
                } else {
                    snackBar(this, findViewById<View>(android.R.id.content), getString(R.string.label_file_size_not_allowed))
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates an empty JPEG in the public DCIM/Camera directory. createTempFile adds random
     * characters between the prefix and suffix, giving JPEG_<yyyyMMdd_HHmmss>_<random>.jpg. The
     * "file:" form of its path is stored for the camera result.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val image = File.createTempFile(imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
        mCurrentPhotoPath = "file:" + image.absolutePath
        return image
    }

    /**
     * Offers the two literal options in an AlertDialog. Camera starts a capture, and Gallery opens
     * the photo picker only when the API level is 33 or more.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private fun chooseImage(context: Context) {
        val optionsMenu = arrayOf<CharSequence>("Camera", "Gallery")
        val builder = AlertDialog.Builder(context)

        builder.setItems(optionsMenu) { dialogInterface, i ->
            if (optionsMenu[i] == "Camera") {
                takePhotoFromCamera()
            } else if (optionsMenu[i] == "Gallery") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    selectImageFromGallery()
                }
            }
        }
        builder.show()
    }

    /**
     * When the camera permission is granted, this opens the same picker as the avatar button, by
     * API level. A denial or an empty result shows a fixed toast, and other request codes are
     * ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_OF_CAMERA -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    chooseImage(this)
                } else {
                    PickImageDialog.build(
                        PickSetup()
                            .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                            .setSystemDialog(false)
                            .setGalleryChooserTitle("Gallery")
                            .setCameraChooserTitle("Camera")
                    ).show(this)
                }
            } else {
                toast(this, "Gagal membuka kamera.")
            }
            else -> {
            }
        }
    }

    companion object {

    }

}
