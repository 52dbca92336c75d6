/*
 * Lets the user write a timeline post made of text and an optional image, sent either as the
 * signed-in user or as an epustaka passed in the intent. setupUI reads the extras, registers the
 * two view-model observers, wires the buttons and fills the header, in that order, because
 * setContent reads loadFrom and epustakaModel. A picked image is kept in file and compressed in
 * the background. Posting with an image uploads it through UploadFileViewModel, and the
 * UPLOAD_FILE response passes the stored object id to postActivity; a text-only post calls
 * postActivity directly. The POST_ACTIVITY response returns RESULT_OK and closes the screen, while
 * loading-end and error responses restore the post button.
 */
package mam.reader.ilibrary.timeline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.FileUtilsPath
import com.zalvivio.core.utils.Permissions
import com.zalvivio.core.utils.RequestBodyParams
import com.zalvivio.core.utils.fileSizeAllowed
import com.zalvivio.core.utils.generateUUID
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.UploadFileStorageClientModel
import com.zalvivio.ilibrarycore.utils.PickImage
import com.google.gson.JsonObject
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.enums.EPickType
import com.vansuita.pickimage.listeners.IPickResult
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.io.buffered
import kotlin.io.readText
import kotlin.text.Charsets
import kotlinx.coroutines.launch
import mam.reader.ilibrary.databinding.ActivityPostActivityBinding
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.timeline.viewmodel.TimeLineViewModel
import mam.reader.ilibrary.uploadviewmodel.UploadFileViewModel
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements IPickResult so that the PickImageDialog opened in initOnClick hands the chosen image
 * to onPickResult.
 */
class PostActivityAct : BaseBindingActivity(), IPickResult {
    private val binding: ActivityPostActivityBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: TimeLineViewModel by viewModels { viewModelFactory }
    private val uploadFileViewModel: UploadFileViewModel by viewModels()
    /**
     * Request code passed to requestPermissions when the camera or storage permission is missing.
     */
    private val permissionOfCamera = 0x01
    /**
     * The picked image. Whether it is non-null decides if the post button uploads first or posts
     * text only. The delete button clears it.
     */
    private var file: File? = null

    /**
     * Compressed copy of file, or null until compressImage finishes for the image that is still
     * selected.
     */
    private var compressedImageFile: File? = null
    /**
     * Sender mode from the load_from extra. It stays NONE (0) when the extra is absent; then
     * setContent fills no header and postActivity adds no sender fields.
     */
    private var loadFrom: Int = 0
    /**
     * Set only when the "epustaka" extra is present, but read whenever loadFrom is FROM_EPUSTAKA,
     * so that mode needs the extra or the lateinit read throws.
     */
    private lateinit var epustakaModel: EpustakaModel.Data


    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.title_post_activity),
            R.color.white,
            4f
        )
        initExtras()
        getResponse()
        initOnClick()
        setContent()
    }

    private fun initExtras() {
        if (intent.extras != null && intent.hasExtra(LOAD_FROM)) {
            loadFrom = intent.getIntExtra(LOAD_FROM, NONE)
        }
        if (intent.extras != null && intent.hasExtra("epustaka")) {
            epustakaModel = intent.getSerializableExtra("epustaka") as EpustakaModel.Data
        }
    }

    /**
     * Sends compressedImageFile, or file while its compression is still running. That field is
     * cleared on each pick and written when the coroutine in compressImage finishes for the
     * image still selected.
     */
    private fun uploadFile() {
        val requestFile = RequestBodyParams().requestMultipartBody(compressedImageFile ?: file)
        val schoolId =
            PreferenceManager.getInstance().getString("school_id", "").toString()
        val type = "images/posting"
        // The UPLOAD_FILE success in getResponse then triggers postActivity with the stored
        // object id.
        uploadFileViewModel.uploadFile(UPLOAD_FILE, schoolId, type, requestFile, generateUUID())
    }

    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity is started. The handler repeats the steps of onPickResult, except that failures are
     * only printed and no snackbar is shown.
     */
    private var startActivityForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val resultCode = result.resultCode
            val data = result.data

            if (resultCode == Activity.RESULT_OK) {
                val imageUri = PickImage(this).getPickImageResultUri(data)
                if (imageUri != null) {
                    try {
                        val fileTemp = FileUtilsPath.from(this, imageUri)
                        if (fileSizeAllowed(fileTemp)) {
                            this.file = fileTemp
                            compressImage(fileTemp)
                            binding.ivImagePostActivity.visibility = View.VISIBLE
                            binding.ivDeleteImageActivity.visibility = View.VISIBLE
                            loadImage(imageUri.toString(), binding.ivImagePostActivity, 0)

                        } else {
                            snackBar(this, findViewById(android.R.id.content),
                                getString(R.string.label_file_size_not_allowed))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    private fun initOnClick() {
        binding.btnUploadImagePostActivity.setOnClickListener {
            val setup = PickSetup()
                .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                .setSystemDialog(true)
                .setGalleryChooserTitle("Gallery")
                .setCameraChooserTitle("Camera")
            val permissions = Permissions()
            // The picker opens only if both permissions are already granted. Otherwise this
            // listener only requests them, and the user has to tap again after granting.
            if (permissions.isPermissionGranted(
                    this,
                    Manifest.permission.CAMERA
                ) && permissions.isPermissionGranted(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                PickImageDialog.build(setup).show(this)
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), permissionOfCamera
                )
            }
        }

        // After this, the next post is text-only. A finished compressedImageFile is left in place,
        // but uploadFile runs only while file is set, and any new pick clears it first.
        binding.ivDeleteImageActivity.setOnClickListener {
            binding.ivDeleteImageActivity.visibility = View.GONE
            binding.ivImagePostActivity.visibility = View.GONE
            file = null
        }

        binding.btnActionPostActivity.setOnClickListener {
            // The image path takes priority, so the message may be empty and is then sent as an
            // empty string next to image_file_id.
            if (file != null) {
                progressUpload(true)
                uploadFile()
            } else {
                // With no image, an empty message is refused before any request is made.
                if (binding.etMessagePostActivity.text.isNullOrEmpty()) {
                    toast(
                        this,
                        getString(R.string.there_is_no_content_to_upload)
                    )
                } else {
                    progressUpload(true)
                    postActivity(null)
                }
            }
        }
    }

    private fun compressImage(file: File) {
        // Cleared first so that, while this compression runs, uploadFile sends the original file
        // and not the previous image's copy.
        compressedImageFile = null
        lifecycleScope.launch {
            val compressed = Compressor.compress(applicationContext, file) {
                default()
            }
            // Drops the result if the user picked another image or deleted this one while
            // compression ran. File equality compares paths.
            if (this@PostActivityAct.file == file) {
                compressedImageFile = compressed
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                // Falls through to super after going back, so the base class still sees the home
                // item.
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }

    private fun setContent() {
        // Resident mode shows the stored avatar and username; epustaka mode shows the epustaka
        // logo and name.
        if (loadFrom == FROM_RESIDENT) {
            PreferenceManager.getInstance().apply {
                val avatarUrl = getString("avatar_url", "").toString()
                loadAvatar(avatarUrl, binding.ivAvatarPostActivity, getString("username", "").toString())
                binding.tvUsernamePostActivity.text = getString("username", "").toString()
            }
        }
        if (loadFrom == FROM_EPUSTAKA) {
            loadAvatar(epustakaModel.epustakaLogo, binding.ivAvatarPostActivity, PreferenceManager.getInstance().getString("username", "").toString())
            binding.tvUsernamePostActivity.text = epustakaModel.epustakaName
        }

    }

    /**
     * true swaps the post button for the spinner. false swaps them back and resets the button
     * label, which every loading-end and error path relies on.
     */
    private fun progressUpload(state: Boolean) {
        if (state) {
            binding.spinKitLoading.visibility = View.VISIBLE
            binding.btnActionPostActivity.visibility = View.GONE
        } else {
            binding.spinKitLoading.visibility = View.GONE
            binding.btnActionPostActivity.visibility = View.VISIBLE
            binding.btnActionPostActivity.text = getString(R.string.label_post)
        }
    }

    private fun getResponse() {
        // Both observers are bound to this activity's lifecycle, so responses are delivered only
        // while it is active.
        viewModel.response.observe(this) { response ->
            when (response.code) {
                POST_ACTIVITY -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                LOADING -> {
                    // The payload is cast to Boolean. Only false, meaning loading ended, restores
                    // the button; true is only logged.
                    if (response.response as Boolean) {
                        log("loading", "show")
                    } else {
                        log("loading", "hidden")
                        progressUpload(false)
                    }
                }
                // ERROR and ERROR_UPLOAD are both 0. Each is matched only in its own view model's
                // observer, so they never collide.
                ERROR -> {
                    log("Err", response.response as String)
                    progressUpload(false)
                }
            }
        }

        uploadFileViewModel.response.observe(this) { response ->
            when (response.code) {
                UPLOAD_FILE -> {
                    // Links the two requests: the uploaded object's id becomes image_file_id in
                    // the post body.
                    postActivity((response.response as UploadFileStorageClientModel).objId)
                }
                ERROR_UPLOAD -> {
                    if (response.response is ResponseBody) {
                        // The error body is read whole as UTF-8 text; use closes the reader once
                        // it is read.
                        val inputStream: InputStream = (response.response as ResponseBody).byteStream();
                        val bufferedReader = InputStreamReader(inputStream, Charsets.UTF_8).buffered()
                        val responseStringBuilder = bufferedReader.use { it.readText() }

                        // A body that is not JSON, or lacks "errorMessage", lands in the catch. In
                        // that case the raw body is logged and shown.
                        try {
                            val responseJson = JSONObject(responseStringBuilder)
                            val errorMessage = responseJson.getString("errorMessage")
                            // Matched as a substring, so any message containing this phrase opens
                            // the storage-full sheet instead of a toast.
                            if (errorMessage.contains("Quota capacity is exceed")) {
                                val dialog = BottomSheetInfo.newInstance(
                                    getString(R.string.label_error_storageclient_full_title),
                                    getString(R.string.label_error_storageclient_full_content),
                                    getString(R.string.close)
                                )
                                dialog.listener = object : BottomSheetInfo.OnClickListener {
                                    override fun onCancel() {
                                        dialog.dismiss()
                                    }
                                }
                                dialog.show(supportFragmentManager, "QUOTASTORAGE")
                            } else {
                                toast(this, errorMessage)
                            }

                        } catch (e: JSONException) {
                            log("Err", responseStringBuilder)
                            toast(this, responseStringBuilder)
                        }
                    } else {
                        // Errors that carry no response body arrive as a plain String.
                        val message = response.response as String
                        toast(this, message)
                        log("Err", message)
                    }
                    // Runs after every upload-error branch, so the button comes back whether the
                    // body was JSON, raw text or a string.
                    progressUpload(false)
                }
            }
        }
    }

    /**
     * Builds the post body. Both branches add message and the same sender fields; only a non-null
     * objId adds image_file_id. Example: a resident post with an image sends message,
     * image_file_id, sender_type USER and sender_id from the stored user_id. In NONE mode only
     * message, plus image_file_id if given, is sent.
     */
    private fun postActivity(objId: String?) {
        val jsonObject: JsonObject
        if (objId != null) {
            jsonObject = JsonObject()
            jsonObject.addProperty("message", binding.etMessagePostActivity.text.toString())
            jsonObject.addProperty("image_file_id", objId)

            if (loadFrom == FROM_RESIDENT) {
                jsonObject.addProperty("sender_type", "USER")
                jsonObject.addProperty("sender_id", PreferenceManager.getInstance().getString("user_id", ""))
            } else if (loadFrom == FROM_EPUSTAKA) {
                jsonObject.addProperty("sender_type", "EPUSTAKA")
                jsonObject.addProperty("sender_id", epustakaModel.id)
            }

        } else {
            jsonObject = JsonObject()
            jsonObject.addProperty("message", binding.etMessagePostActivity.text.toString())

            if (loadFrom == FROM_RESIDENT) {
                jsonObject.addProperty("sender_type", "USER")
                jsonObject.addProperty("sender_id", PreferenceManager.getInstance().getString("user_id", ""))
            } else if (loadFrom == FROM_EPUSTAKA) {
                jsonObject.addProperty("sender_type", "EPUSTAKA")
                jsonObject.addProperty("sender_id", epustakaModel.id)
            }
        }

        viewModel.postActivity(POST_ACTIVITY, jsonObject)
    }

    override fun statusBarColor(): Int {
        return R.color.mocoColorPrimary
    }

    override fun onPickResult(pickResult: PickResult?) {
        // A result that carries an error is ignored without any message to the user.
        if (pickResult!!.error == null) {
            try {
                val fileTemp = FileUtilsPath.from(this, pickResult.uri)
                if (fileSizeAllowed(fileTemp)) {
                    this.file = fileTemp
                    compressImage(fileTemp)
                    binding.ivImagePostActivity.visibility = View.VISIBLE
                    binding.ivDeleteImageActivity.visibility = View.VISIBLE
                    loadImage(pickResult.uri.toString(), binding.ivImagePostActivity, 0)
                } else {
                    snackBar(this, findViewById(android.R.id.content),
                        getString(R.string.label_file_size_not_allowed))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure copying or checking the file is shown to the user, falling back to
                // toString when there is no localized message.
                snackBar(this, findViewById(android.R.id.content),
                    e.localizedMessage ?: e.toString())
            }
        }
    }

    companion object {
        /**
         * Codes passed with each request and matched in the getResponse observers to route the
         * responses.
         */
        private const val LOADING = -1
        private const val POST_ACTIVITY = 1
        private const val UPLOAD_FILE = 2

        //error upload need to reset the state of button to be normal
        private const val ERROR = 0
        private const val ERROR_UPLOAD = 0

        //bundle
        private const val LOAD_FROM = "load_from"
        /**
         * Values compared against the load_from extra to choose the sender shown in setContent and
         * sent in postActivity.
         */
        private const val FROM_RESIDENT = 124
        private const val FROM_EPUSTAKA = 125

        private const val NONE = 0
    }
}
