/*
 * Shows one user's profile: a header with avatar, name, role line, bio and follow counts; action
 * buttons that depend on whether the viewer owns the profile, has blocked the user or follows
 * them; and a pager of book, video, audio and article history tabs. Each request goes to one of
 * four view models with an integer code, and the observers set up in getResponse branch on that
 * same code. Five shelf responses each raise a flag, and the tabs are built only when all five are
 * in. An avatar change runs through picking, a size check, compression, upload (14) and a profile
 * edit (13).
 */
package mam.reader.ilibrary.profile.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.FileUtilsPath
import com.zalvivio.core.utils.MocoHelpers
import com.zalvivio.core.utils.RequestBodyParams
import com.zalvivio.core.utils.fileSizeAllowed
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.loadAvatarNoCache
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.CreateBlockUserMutation
import com.zalvivio.ilibrarycore.DeleteBlockUserMutation
import com.zalvivio.ilibrarycore.GetUserHasBlockedQuery
import com.zalvivio.ilibrarycore.model.ArticleListModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.ReportType
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import com.zalvivio.ilibrarycore.model.UploadFileStorageClientModel
import com.zalvivio.ilibrarycore.utils.PickImage
import com.apollographql.apollo.api.Response
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.JsonObject
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.enums.EPickType
import com.vansuita.pickimage.listeners.IPickResult
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import mam.reader.ilibrary.databinding.FragmentProfileInfoBinding
import mam.reader.ilibrary.dialog.BottomSheetConfirm
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.profile.ProfileEditAct
import mam.reader.ilibrary.profile.profileinfo_tab.ProfileInfoArticleFragment
import mam.reader.ilibrary.profile.profileinfo_tab.ProfileInfoAudioFragment
import mam.reader.ilibrary.profile.profileinfo_tab.ProfileInfoBookFragment
import mam.reader.ilibrary.profile.profileinfo_tab.ProfileInfoVideoFragment
import mam.reader.ilibrary.profile.userfollow.UserFollowAct
import mam.reader.ilibrary.profile.viewmodel.ProfileGraphViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileViewModel
import mam.reader.ilibrary.reporting.ReportContentAct
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ilibrary.uploadviewmodel.UploadFileViewModel
import mam.reader.ismspohuwato.R
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own tab listener, popup-menu listener and pick-result receiver. The tab callbacks,
 * onMenuItemClick and onPickResult below are therefore called by the TabLayout, the popup menu and
 * the image-picker dialog.
 */
class ProfileInfoFragment : BaseBindingFragment(), TabLayout.OnTabSelectedListener,
    PopupMenu.OnMenuItemClickListener, IPickResult {

    /**
     * Written by the coroutine in compressImage before it calls uploadFile, which reads it. Each
     * new pick replaces it.
     */
    private var compressedImageFile: File? = null
    /**
     * Holds a file: URI string for the camera's target file, set by createImageFile. The camera
     * result handler parses the image location from here, not from the result intent.
     */
    private var mCurrentPhotoPath: String? = null

    /**
     * The delegate inflates the layout on first access; bindFragment hands the same root to the
     * base class.
     */
    private val binding: FragmentProfileInfoBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Pages for the pager in tab order, appended by setFragment. The local title list is filled in
     * step with it, because the mediator looks up titles by page position.
     */
    private val fragment = arrayListOf<Fragment>()
    /**
     * Created and given their arguments only in setFragment, so nothing may touch them before all
     * shelf data has arrived.
     */
    private lateinit var profileInfoBook: ProfileInfoBookFragment
    private lateinit var profileInfoAudio: ProfileInfoAudioFragment
    private lateinit var profileInfoVideo: ProfileInfoVideoFragment
    private lateinit var profileInfoArticle: ProfileInfoArticleFragment

    /**
     * Holds the notification subscription made in initNotify; onDestroy clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each view model exposes its own response stream; getResponse observes all of them and
     * branches on the code that came with each request.
     */
    private val viewModel: ProfileViewModel by viewModels()
    private val profileGraphViewModel: ProfileGraphViewModel by viewModels()
    private val uploadFileViewModel: UploadFileViewModel by viewModels()
    private val shelfViewModel: ShelfViewModel by viewModels()

    private var loadType = 0
    private var profileModel: ProfileModel? = null
    /**
     * Request code passed to requestPermissions when camera access is missing.
     */
    private val permissionOfCamera = 1

    /**
     * Paging for the audio, video and article history requests. Nothing in this class changes
     * them, so those requests always ask for the first 10 items.
     */
    private var offset = 0
    private var limit = 10
    private var total: Int? = 0
    /**
     * Id of the profile being shown, read from the "user_id" argument, or empty if that is absent.
     * initButtons compares it with the stored user_id to detect the viewer's own profile.
     */
    lateinit var userId: String

    // shelf
    private var bookDonation: BookMoreModel? = null
    /**
     * Together with bookDonation, filled by the shelf observers and passed to every tab fragment
     * through one Bundle in setFragment.
     */
    private var bookHistory: ShelfHistoryModel? = null
    private var video: MoreMultimediaModel? = null
    private var article: ArticleListModel? = null
    private var audio: MoreMultimediaModel? = null

    /**
     * Id of the follow relation between viewer and user, taken from the profile data; unfollow
     * sends it.
     */
    private var followId: String? = null
    /**
     * Shared by the block and unblock confirmations. The code 91 response handler dismisses it and
     * sets it back to null.
     */
    private var dialog: BottomSheetConfirm? = null
    /**
     * Follow or unfollow confirmation sheet, replaced on every tap of either button.
     */
    private var bottomSheet: BottomSheetWithIcon? = null

    /**
     * One flag per shelf request: 0 donated books (17), 1 book history (18), 2 video (20), 3 audio
     * (19), 4 article (21). validateSetupPage builds the tabs once all five are true.
     */
    private val loadDataIsComplete = arrayOf(false, false, false, false, false)

    /**
     * Returns the root of the delegate-inflated binding as this fragment's view.
     */
    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?) = binding.root

    /**
     * Order matters: initExtras sets userId, which every request reads, and getResponse attaches
     * the observers before any request is sent.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initExtras()
        checkSocialFeature()
        getResponse()
        initOnClick()

        getProfile()
        getBookProfile()
        getAudioHistory()
        getVideoHistory()
        getArticleReadHistory()
        initNotify()
    }

    /**
     * When the social_friendship_feature flag is false, the follower and following counters become
     * INVISIBLE, which keeps their layout space, and both follow buttons are removed. initButtons
     * applies the same flag again, because it can make those buttons visible later.
     */
    private fun checkSocialFeature() {
        if (context != null) {
            if (!resources?.getBoolean(R.bool.social_friendship_feature)!!) {
                binding.vFollowerProfileInfo.visibility = View.INVISIBLE
                binding.vFollowingProfileInfo.visibility = View.INVISIBLE
                binding.btnFollowProfileInfo.visibility = View.GONE
                binding.btnCancelFollowProfileInfo.visibility = View.GONE
            }
        }
    }

    /**
     * Clears the subscription from initNotify, so notifications stop reaching a destroyed
     * fragment.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun initExtras(){
        // Defaults to an empty string instead of leaving userId uninitialised, so reading the
        // lateinit field never throws.
        userId = arguments?.getString("user_id").orEmpty()
    }

    /**
     * Result launchers are registered as property initializers, because registerForActivityResult
     * must be called before the fragment is created. This one takes the system photo picker's
     * result and follows the same size-check, compress and preview path as the camera handler.
     */
    private val galleryIntent = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val resultUri = data?.data

            try {
                val file = FileUtilsPath.from(requireContext(), resultUri)
                if (fileSizeAllowed(file)) {
                    // The upload starts in the background while the local image is previewed right
                    // away. If the upload fails, the code 0 handler of the upload observer puts
                    // the previous avatar back.
                    compressImage(resultUri!!)
                    loadAvatarNoCache(
                        resultUri.toString(),
                        binding.ivAvatarProfileInfo,
                        profileModel?.data?.name
                    )
                } else {
                    toast(requireContext(), getString(R.string.label_file_size_not_allowed))
                }
            } catch (e: Exception) {
                // Any failure in resolving or checking the picked file is only printed, and the
                // pick is dropped with no message.
                e.printStackTrace()
            }
        }
    }

    /**
     * The camera writes into the file made by createImageFile, so its location is rebuilt from
     * mCurrentPhotoPath.
     */
    private val cameraIntent =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    val resultUri = Uri.parse(mCurrentPhotoPath)
                    val file = FileUtilsPath.from(requireContext(), resultUri)
                    if (fileSizeAllowed(file)) {
                        compressImage(resultUri!!)
                        loadAvatarNoCache(
                            resultUri.toString(),
                            binding.ivAvatarProfileInfo,
                            profileModel?.data?.name
                        )
                    } else {
                        toast(requireContext(), getString(R.string.label_file_size_not_allowed))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Handles the return from the edit screen. RESULT_OK reloads the whole profile through code
     * 11, which redraws the header.
     */
    private var startActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                getProfile()
            }
        }

    /**
     * Resolves the result through PickImage, then runs the same size check, compression and
     * preview as the other pickers. An oversized file gets a snackbar here instead of a toast.
     */
    private val getContent =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val uri = PickImage(requireActivity()).getPickImageResultUri(data)
                if (uri != null) {
                    try {
                        val file = FileUtilsPath.from(requireActivity(), uri)
                        if (fileSizeAllowed(file)) {
                            compressImage(uri)
                            loadImage(uri.toString(), binding.ivAvatarProfileInfo, 0)
                        } else {
                            snackBar(
                                requireActivity(),
                                requireActivity().findViewById(android.R.id.content),
                                getString(R.string.label_file_size_not_allowed)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    /**
     * Sends the compressed image as a multipart part named "file" into the "images/avatars"
     * folder, with school and user ids from preferences. The reply arrives in the upload observer
     * under code 14, which then calls editProfile.
     */
    private fun uploadFile() {
        val requestFile: RequestBody = RequestBodyParams().requestBody(compressedImageFile)
        val file: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", compressedImageFile?.name, requestFile)

        uploadFileViewModel.uploadFile(
            14,
            PreferenceManager.getInstance().getString("school_id", "").toString(),
            "images/avatars",
            file,
            PreferenceManager.getInstance().getString("user_id", "").toString()
        )
    }

    /**
     * Asks for the user's first 10 donated books (17) and first 10 book-history entries (18). Both
     * must answer before the tabs can be built.
     */
    private fun getBookProfile() {
        shelfViewModel.shelfDonationBookByUser(
            17,
            userId,
            "", 10, 0, ""
        )

        shelfViewModel.shelfHistoryBook(
            18,
            null,
            userId,
            10,
            0
        )
    }

    /**
     * Code 21 is matched in the newsResponse observer, which sets flag 4.
     */
    private fun getArticleReadHistory() = shelfViewModel.getNewsHistoryList(
        21,
        null,
        userId,
        limit,
        offset
    )

    /**
     * Code 20 is matched in the videoResponse observer, which sets flag 2.
     */
    private fun getVideoHistory() = shelfViewModel.getVideoHistoryList(
        20,
        userId,
        limit,
        offset,
        ""
    )

    /**
     * Code 19 is matched in the audioResponse observer, which sets flag 3.
     */
    private fun getAudioHistory() = shelfViewModel.getAudioHistoryList(
        19,
        userId,
        limit,
        offset,
        ""
    )

    private fun initOnClick() {
        // The follower and following counters open the same list screen for this user; load_from 7
        // or 8 selects which list it shows.
        binding.vFollowerProfileInfo.setOnClickListener {
            val intent = Intent(activity, UserFollowAct::class.java)
            intent.putExtra("load_from", 7)
            intent.putExtra("user_id", userId)
            startActivity(intent)
        }

        binding.vFollowingProfileInfo.setOnClickListener {
            val intent = Intent(activity, UserFollowAct::class.java)
            intent.putExtra("load_from", 8)
            intent.putExtra("user_id", userId)
            startActivity(intent)
        }

        // Passes the current profileModel to the edit screen. The launcher above reloads the
        // profile when the edit succeeds.
        binding.btnShowProfileInfo.setOnClickListener {
            val intent = Intent(activity, ProfileEditAct::class.java)
            intent.putExtra("profile", profileModel)
            loadType = 13
            startActivityForResult.launch(intent)
        }

        // Camera permission is required even for gallery picks. On API 33 and up the in-fragment
        // chooser is shown; on older versions the PickImageDialog delivers its result to
        // onPickResult. Without the permission, a request for it is made instead of opening any
        // picker.
        binding.ibChangeAvatar.setOnClickListener {
            if (MocoHelpers.getInstance().isPermissionGranted(Manifest.permission.CAMERA)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    chooseImage(requireContext())
                } else {
                    PickImageDialog.build(
                        PickSetup()
                            .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                            .setSystemDialog(false)
                            .setGalleryChooserTitle("Gallery")
                            .setCameraChooserTitle("Camera")
                    )
                        .setOnPickResult(this)
                        .show(requireActivity())
                }
            } else {
                try {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.CAMERA),
                        permissionOfCamera
                    )
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        }

        // Confirms a follow in a sheet showing the user's name and avatar. Yes dismisses the sheet
        // and sends the follow request, which is answered under code 15.
        binding.btnFollowProfileInfo.setOnClickListener {
            bottomSheet = BottomSheetWithIcon.newInstance(
                resources.getString(R.string.profile_info_user_follow_title),
                resources.getString(R.string.profile_info_user_follow_desc, profileModel?.data?.name),
                resources.getString(R.string.profile_info_user_follow_confirm),
                resources.getString(R.string.profile_info_user_follow_cancel),
                true,
                profileModel?.data?.avatarUrl,
                profileModel?.data?.name
            )
            bottomSheet?.listener = object : BottomSheetWithIcon.OnClickListener {
                override fun onYes() {
                    bottomSheet?.dismiss()
                    // The spinner stays visible until code 15 or an error (0) hides it.
                    binding.spinKitLoading.visibility = View.VISIBLE
                    createUserFollow(userId)
                }

                override fun onCancel() {
                    bottomSheet?.dismiss()
                }
            }
            bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
        }

        binding.btnCancelFollowProfileInfo.setOnClickListener {
            // Same sheet with unfollow texts. Yes sends the followId stored by the most recent
            // code 11 or 12 response.
            bottomSheet = BottomSheetWithIcon.newInstance(
                resources.getString(R.string.profile_info_user_unfollow_title),
                resources.getString(R.string.profile_info_user_unfollow_desc, profileModel?.data?.name),
                resources.getString(R.string.profile_info_user_unfollow_confirm),
                resources.getString(R.string.profile_info_user_follow_cancel),
                false,
                profileModel?.data?.avatarUrl,
                profileModel?.data?.name
            )
            bottomSheet?.listener = object : BottomSheetWithIcon.OnClickListener {
                override fun onYes() {
                    bottomSheet?.dismiss()
                    binding.spinKitLoading.visibility = View.VISIBLE
                    deleteUserFollow(followId)
                }

                override fun onCancel() {
                    bottomSheet?.dismiss()
                }
            }
            bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
        }

        // The popup holds the report and block entries, handled in onMenuItemClick.
        binding.btnMoreProfileInfo.setOnClickListener { view ->
            showPopupMenu(view)
        }

        // This button is visible only when initButtons finds a block count of at least 1.
        binding.btnUnblockProfileInfo.setOnClickListener {
            unblockUser()
        }
    }

    /**
     * Branches on the label text of the chosen item. Gallery acts only on API 33 and up, because
     * ACTION_PICK_IMAGES exists only from that level, and this chooser is itself opened only on
     * those versions.
     */
    private fun chooseImage(context: Context) {
        val optionsMenu = arrayOf<CharSequence>(
            "Camera", "Gallery"
        )
        // create a dialog for showing the optionsMenu
        val builder = AlertDialog.Builder(context)
        // set the items in builder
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


    private fun selectImageFromGallery() {
        // Opens the system photo picker limited to images; the result goes to galleryIntent.
        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
        intent.type = "image/*"
        galleryIntent.launch(intent)
    }

    /**
     * Makes an empty file named JPEG_<timestamp>_<random digits>.jpg in the public DCIM/Camera
     * folder, where createTempFile adds the random part, and records its path for the result
     * handler. It throws IOException if the file cannot be created there.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(
            Date()
        )
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            ), "Camera"
        )
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)

        // Save a file: path for the camera result
        mCurrentPhotoPath = "file:" + image.absolutePath
        return image
    }

    /**
     * If createImageFile throws, photoFile stays null and the camera is never launched, so the tap
     * does nothing.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            //keep this empty
        }
        // Continue only if the File was successfully created
        photoFile?.also {
            // FileProvider needs an authority that matches a provider declared for this package;
            // the URI it returns lets the camera app write into the private-path file.
            val photoURI: Uri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".com.vansuita.pickimage.provider", it
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            cameraIntent.launch(intent)
        }
    }

    /**
     * The popup reports item clicks back to this fragment through onMenuItemClick.
     */
    private fun showPopupMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        popupMenu.menuInflater.inflate(R.menu.menu_profile, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(this)
        popupMenu.show()
    }

    /**
     * Returns true for the two handled items to consume the click, and false otherwise so other
     * handlers may act.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_report -> {
                val intent = Intent(requireContext(), ReportContentAct::class.java)
                intent.putExtra("extra_report_type", ReportType.USER)
                intent.putExtra("extra_object_id", userId)
                requireContext().startActivity(intent)
                true
            }
            R.id.menu_block -> {
                blockUser()
                true
            }
            else -> false
        }
    }

    /**
     * Yes sends the block request under code 91 without closing the sheet; the code 91 handler
     * closes it once the response arrives. Cancel closes it at once and clears the field.
     */
    private fun blockUser() {
        val dialogTitle = getString(R.string.label_block_user)
        val dialogMessage = getString(R.string.label_desc_blocking_user)
        val dialogAction = getString(R.string.label_block_user)
        val dialogCancel = getString(R.string.label_cancel)

        dialog = BottomSheetConfirm.newInstance(dialogTitle, dialogMessage, dialogAction, dialogCancel)
        dialog?.listener = object : BottomSheetConfirm.OnClickListener {
            override fun onYes() {
                val user = PreferenceManager.getInstance().getString("user_id", "").toString()
                profileGraphViewModel.blockUser(91, user, userId)
            }

            override fun onCancel() {
                dialog?.dismiss()
                dialog = null
            }
        }
        dialog?.show(parentFragmentManager, "BlockDialog")
    }

    /**
     * Uses the same code 91 as blocking; the handler tells the two apart by the type of the
     * response data.
     */
    private fun unblockUser() {
        val dialogTitle = getString(R.string.label_unblock_user)
        val dialogMessage = getString(R.string.label_desc_unblocking_user)
        val dialogAction = getString(R.string.label_unblock_user)
        val dialogCancel = getString(R.string.label_cancel)

        dialog = BottomSheetConfirm.newInstance(dialogTitle, dialogMessage, dialogAction, dialogCancel)
        dialog?.listener = object : BottomSheetConfirm.OnClickListener {
            override fun onYes() {
                val user = PreferenceManager.getInstance().getString("user_id", "").toString()
                profileGraphViewModel.unblockUser(91, user, userId)
            }

            override fun onCancel() {
                dialog?.dismiss()
                dialog = null
            }
        }
        dialog?.show(parentFragmentManager, "BlockDialog")
    }

    /**
     * Builds {"data":{"type":"user_followers","attributes":{"user_id":<profile
     * user>,"follower_id":<viewer>}}}. The viewer id comes from preferences, and the answer comes
     * back under code 15.
     */
    fun createUserFollow(userId: String?) {
        val jsonAttributes = JsonObject()
        jsonAttributes.addProperty("user_id", userId)
        jsonAttributes.addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))

        val jsonData = JsonObject()
        jsonData.addProperty("type", "user_followers")
        jsonData.add("attributes", jsonAttributes)

        val jsonParams = JsonObject()
        jsonParams.add("data", jsonData)

        viewModel.createUserFollow(15, jsonParams)
    }

    /**
     * A null followId is passed through unchanged; the result comes back under code 16.
     */
    fun deleteUserFollow(followId: String?) {
        viewModel.deleteUserFollow(16, followId)
    }

    /**
     * All four page fragments share one Bundle holding the user id and all five shelf results, so
     * each page reads its own key. A tab is added only when its data has items.
     */
    private fun setFragment() {
        val bundle = Bundle()
        bundle.putSerializable("user_id", userId)
        bundle.putSerializable("book_history", bookHistory)
        bundle.putSerializable("book_donation", bookDonation)
        bundle.putSerializable("audio_history", audio)
        bundle.putSerializable("video_history", video)
        bundle.putSerializable("article_history", article)
        profileInfoBook = ProfileInfoBookFragment()
        profileInfoAudio = ProfileInfoAudioFragment()
        profileInfoVideo = ProfileInfoVideoFragment()
        profileInfoArticle = ProfileInfoArticleFragment()
        profileInfoBook.arguments = bundle
        profileInfoAudio.arguments = bundle
        profileInfoVideo.arguments = bundle
        profileInfoArticle.arguments = bundle

        var title = arrayListOf<String>()
        // each digit of the tab number enables a tab: 1 book, 2 video, 3 audio, 4 article
        when (resources.getInteger(R.integer.profile_detail_tab_number)) {
            1 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }
            }
            134 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (audio?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_audio_tab_title))
                    fragment.add(profileInfoAudio)
                }

                // condition hide tab
                if (article?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_article_tab_title))
                    fragment.add(profileInfoArticle)
                }
            }
            1234 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (video?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_video_tab_title))
                    fragment.add(profileInfoVideo)
                }

                // condition hide tab
                if (audio?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_audio_tab_title))
                    fragment.add(profileInfoAudio)
                }

                // condition hide tab
                if (article?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_article_tab_title))
                    fragment.add(profileInfoArticle)
                }
            }
            123 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (video?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_video_tab_title))
                    fragment.add(profileInfoVideo)
                }

                // condition hide tab
                if (audio?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_audio_tab_title))
                    fragment.add(profileInfoAudio)
                }
            }
            124 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (video?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_video_tab_title))
                    fragment.add(profileInfoVideo)
                }

                // condition hide tab
                if (article?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_article_tab_title))
                    fragment.add(profileInfoArticle)
                }
            }
            12 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (video?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_video_tab_title))
                    fragment.add(profileInfoVideo)
                }
            }
            13 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (audio?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_audio_tab_title))
                    fragment.add(profileInfoAudio)
                }
            }
            14 -> {
                // condition hide tab
                if (bookDonation?.data!!.isNotEmpty() || bookHistory?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_book_tab_title))
                    fragment.add(profileInfoBook)
                }

                // condition hide tab
                if (article?.data!!.isNotEmpty()) {
                    title.add(resources.getString(R.string.profile_info_article_tab_title))
                    fragment.add(profileInfoArticle)
                }
            }
        }

        val viewpager = binding.viewPagerProfileInfo
        val tabLayout = binding.tabLayoutProfileInfo

        // The mediator labels each tab with title at the same index, which is why titles and pages
        // must be added together.
        viewpager.adapter = BaseViewPager2Adapter(requireActivity(), fragment)
        TabLayoutMediator(tabLayout, viewpager) { tab, position ->
            tab.text = title[position]
        }.attach()
        // ViewPager2 rejects an offscreen limit of 0, so an empty tab list still gets 1. Otherwise
        // every page stays alive, for example 4 for four tabs.
        viewpager.offscreenPageLimit = fragment.size.coerceAtLeast(1)
        // Swiping is off, so pages change only through onTabSelected setting currentItem.
        viewpager.isUserInputEnabled = false
        viewpager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The listener is added after the mediator has already selected the first tab, so
        // setOnSelectedView bolds that tab itself.
        tabLayout.addOnTabSelectedListener(this)
        setOnSelectedView(tabLayout)
    }

    /**
     * Reaches the tab's label by casting: child 0 of the TabLayout is the tab strip, each tab view
     * is a LinearLayout, and its child at index 1 is taken as the TextView. The selected label is
     * bolded; an unselected one goes back to the normal default typeface.
     */
    private fun setOnSelectedTab(isSelected: Boolean, tab: TabLayout.Tab) {
        if (isSelected) {
            val vg = binding.tabLayoutProfileInfo.getChildAt(0) as ViewGroup
            val tabViewChild = vg.getChildAt(tab.position) as LinearLayout
            val tabTextView = tabViewChild.getChildAt(1) as TextView
            tabTextView.setTypeface(tabTextView.typeface, Typeface.BOLD)
        } else {
            val vg = binding.tabLayoutProfileInfo.getChildAt(0) as ViewGroup
            val tabViewChild = vg.getChildAt(tab.position) as LinearLayout
            val tabTextView = tabViewChild.getChildAt(1) as TextView
            tabTextView.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * The first tab is already selected when the listener is added, so calling select() on it only
     * reaches onTabReselected, which does nothing. Its label is therefore bolded here directly.
     */
    private fun setOnSelectedView(layout: TabLayout) {
        layout.getTabAt(0)?.let {
            val vg = layout.getChildAt(0) as ViewGroup
            val tabViewChild = vg.getChildAt(it.position) as LinearLayout
            val tabTextView = tabViewChild.getChildAt(1) as TextView
            tabTextView.setTypeface(tabTextView.typeface, Typeface.BOLD)
            it.select()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        setOnSelectedTab(false, tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Moves the pager along with the tab, since user swiping is disabled.
        binding.viewPagerProfileInfo.currentItem = tab.position
        setOnSelectedTab(true, tab)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun unbindFragment() {}

    /**
     * Code 11 runs the full header and button refresh in the view-model observer.
     */
    private fun getProfile(){
        viewModel.profile(11, userId)
    }

    /**
     * Code 12 only refreshes followId, so a later unfollow after a new follow sends the right
     * relation id.
     */
    private fun getProfileUpdate() = viewModel.profile(12, userId)

    /**
     * Sends {"scope":"profile","data":{"avatar_file_id":<id>}} under code 13; the handler for 13
     * hides the upload progress and announces the new avatar.
     */
    private fun editProfile(avatarId: String?){
        val jsonObject = JsonObject()
        jsonObject.addProperty("avatar_file_id", avatarId)

        val jsonObjectData = JsonObject()
        jsonObjectData.addProperty("scope", "profile")
        jsonObjectData.add("data", jsonObject)

        viewModel.editProfile(13, jsonObjectData)
    }

    /**
     * Every observer uses the fragment itself as lifecycle owner and branches on the code sent
     * with the request. Codes no handler lists are ignored.
     */
    private fun getResponse(){
        // response profile BlockUser
        profileGraphViewModel.response.observe(this) {
            when (it.code) {
                91 -> {
                    // Code 91 serves both block and unblock; the branch is chosen by the type of
                    // the response data.
                    when (val response = it.response as Response<*>) {
                        is Response<*> -> {
                            when (val data = response.data) {
                                is CreateBlockUserMutation.Data? -> {
                                    // Only a non-empty list of created blocks counts as success.
                                    // It then closes the sheet, shows a toast and reloads the
                                    // profile, which re-runs the block count and hides the follow
                                    // buttons.
                                    if (data?.createUserBlocks?.isNotEmpty()!!) {
                                        dialog?.dismiss()
                                        dialog = null
                                        toast(requireActivity(), "User telah diblokir!")
                                        getProfile()
                                    }
                                }

                                is DeleteBlockUserMutation.Data -> {
                                    // An unblock response counts as success without further
                                    // checks; the profile reload then brings back the normal
                                    // buttons.
                                    dialog?.dismiss()
                                    dialog = null
                                    toast(requireActivity(), "User telah di buka blokirnya!")
                                    getProfile()
                                }

                                else -> {
                                    throw IllegalAccessException("Invalid response!")
                                }
                            }
                        }
                    }
                }
                90 -> {
                    // Block count between viewer and user, requested from initView. The count
                    // decides the button layout in initButtons.
                    when (val response = it.response as Response<*>) {
                        is Response<*> -> {
                            val data = response.data as GetUserHasBlockedQuery.Data?
                            val total = data?.total?.count!!
                            initButtons(total)
                        }
                    }
                }
            }
        }

        viewModel.response.observe(this) {
            when (it.code) {
                11 -> {
                    // Stores the profile for the follow sheets, the edit screen and the error path
                    // that restores the avatar, then redraws the header.
                    profileModel = it.response as ProfileModel
                    // Unfollow later sends the followId stored here (none when not followed).
                    followId = profileModel?.data?.followId

                    this.initView(profileModel!!)
                    sendNotify(resources.getString(R.string.label_progress_success), "update profile success")
                }
                12 -> {
                    // Only updates followId; the header is left as it is.
                    val response = it.response as ProfileModel
                    followId = response.data?.followId
                }
                13 -> {
                    // Last step of the avatar upload chain: upload (14), then edit (13), then this
                    // handler.
                    progressImageUpdate(false)
                    sendNotify("AvatarUpdated", true)
                    toast(requireActivity(), getString(R.string.message_upload_image_successfully))
                }
                15 -> {
                    // Swaps follow for unfollow right away, then asks for the profile again under
                    // code 12 to get the new followId.
                    snackBar(requireActivity(), requireActivity().findViewById(android.R.id.content), resources.getString(R.string.follow_success))
                    binding.spinKitLoading.visibility = View.GONE
                    binding.btnCancelFollowProfileInfo.visibility = View.VISIBLE
                    binding.btnFollowProfileInfo.visibility = View.GONE
                    getProfileUpdate()
                }
                16 -> {
                    snackBar(requireActivity(), requireActivity().findViewById(android.R.id.content), resources.getString(R.string.unfollow_success))
                    // Hides the spinner that onYes showed and swaps the buttons back. followId is
                    // not cleared here; the next profile load replaces it.
                    binding.spinKitLoading.visibility = View.GONE
                    binding.btnCancelFollowProfileInfo.visibility = View.GONE
                    binding.btnFollowProfileInfo.visibility = View.VISIBLE
                }
                -1 -> {
                    // Loading states are only logged; no view changes here.
                    return@observe if (it.response as Boolean) log("loading", "show")
                    else log("loading", "hidden")
                }
                0 -> {
                    // A "404" string brings a not-found toast. Any other error clears the spinner
                    // and the upload progress the same way.
                    if (it.response == "404") {
                        toast(requireActivity(), getString(R.string.label_data_not_found))
                    }
                    binding.spinKitLoading.visibility = View.GONE
                    progressImageUpdate(false)
                    sendNotify(resources.getString(R.string.label_progress_success), "update profile success")
                }
            }
        }

        // Code 14 passes the stored file's objId on to editProfile. Code 0 reports the error and
        // puts back the previous avatar.
        uploadFileViewModel.response.observe(this){
            when(it.code){
                14 -> {
                    if (it.response is UploadFileStorageClientModel){
                        val storageFile = it.response as UploadFileStorageClientModel
                        editProfile(storageFile.objId)
                    }
                }
                0 -> {
                    // A ResponseBody error is read fully as text, and the use block closes the
                    // reader, then it is parsed as JSON with an errorMessage field.
                    if (it.response is ResponseBody){
                        // Error Full Storage Handling
                        val byteStream: InputStream =
                            (it.response as ResponseBody).byteStream()
                        val responseString: String = byteStream.bufferedReader().use { it.readText() }

                        try {
                            val json = JSONObject(responseString)
                            val errMessage = json.getString("errorMessage");

                            // A quota message opens an info sheet; any other message is shown as a
                            // toast.
                            if (errMessage.contains("Quota capacity is exceed")) {
                                val quotaDialog = BottomSheetInfo.newInstance(
                                    getString(R.string.label_error_storageclient_full_title),
                                    getString(R.string.label_error_storageclient_full_content),
                                    getString(R.string.close))
                                quotaDialog.listener = object : BottomSheetInfo.OnClickListener {
                                    override fun onCancel() {
                                        quotaDialog.dismiss()
                                    }
                                }
                                quotaDialog.show(parentFragmentManager, "QUOTASTORAGE")
                            } else {
                                toast(requireContext(), errMessage)
                            }

                        } catch (ex: JSONException) {
                            // A body that is not JSON, or has no errorMessage field, is only
                            // logged, so the user sees no message.
                            log("Err", responseString);
                        }
                    } else {
                        val errMessage = it.response as String
                        toast(requireContext(), errMessage)
                        log("Err", errMessage)
                    }
                    // Runs on every upload error: hides the progress and reloads the avatar from
                    // the last loaded profile, replacing the local preview.
                    progressImageUpdate(false)
                    loadAvatarNoCache(profileModel?.data?.avatarUrl, binding.ivAvatarProfileInfo, profileModel?.data?.name)
                }
            }
        }

        shelfViewModel.response.observe(this) {
            when(it.code) {
                17 -> {
                    // Each shelf response sets its own flag and asks validateSetupPage whether all
                    // five have arrived.
                    bookDonation = it.response as BookMoreModel
                    loadDataIsComplete[0] = true
                    validateSetupPage()
                }

                18 -> {
                    bookHistory = it.response as ShelfHistoryModel
                    loadDataIsComplete[1] = true
                    validateSetupPage()
                }
            }
        }

        shelfViewModel.videoResponse.observe(this){
            when(it.code){
                20 -> {
                    video = it.response as MoreMultimediaModel
                    loadDataIsComplete[2] = true
                    validateSetupPage()
                }
            }
        }

        shelfViewModel.newsResponse.observe(this){
            when(it.code){
                21 -> {
                    article = it.response as ArticleListModel
                    loadDataIsComplete[4] = true
                    validateSetupPage()
                }
            }
        }

        shelfViewModel.audioResponse.observe(this){
            when(it.code){
                19 -> {
                    audio = it.response as MoreMultimediaModel
                    loadDataIsComplete[3] = true
                    validateSetupPage()
                }
            }
        }
    }

    /**
     * Separate from the lifecycle initView(view, bundle): this one fills the header from a loaded
     * profile, hides the placeholder, shows the app bar, and requests the block count that decides
     * the buttons.
     */
    fun initView(profile: ProfileModel){
        binding.sfProfileDetail.visibility = View.GONE
        binding.ablDetailProfile.visibility = View.VISIBLE
        loadAvatarNoCache(profile.data?.avatarUrl, binding.ivAvatarProfileInfo, profile.data?.name)
        binding.tvUsernameProfileInfo.text = profile.data?.name

        val roleCode = profile.data?.role?.roleCode

        // An unmatched role code leaves the status text as it was.
        when (roleCode) {
            // student
            303 -> {
                // Example: grade "7A" with organization "North" gives "7A - North"; with no grade
                // it shows only "North".
                if (profile.data?.grade?.gradeName.isNullOrEmpty())
                {
                    binding.tvStatusProfileInfo.text = profile.data?.organization?.organizationName

                } else {
                    binding.tvStatusProfileInfo.text =
                        profile.data?.grade?.gradeName + " - " + profile.data?.organization?.organizationName
                }
            }
            // teacher
            304 -> {
                binding.tvStatusProfileInfo.text =
                    "${getString(R.string.teacher)} - ${profile.data?.organization?.organizationName}"
            }
            // librarian
            316 -> {
                binding.tvStatusProfileInfo.text =
                    "${getString(R.string.label_librarian)} - ${profile.data?.organization?.organizationName}"
            }
            // school admin
            305 -> {
                binding.tvStatusProfileInfo.text =
                    "${getString(R.string.school_admin)} - ${profile.data?.organization?.organizationName}"
            }
            // parent
            302 -> {
                binding.tvStatusProfileInfo.text =
                    "${getString(R.string.parent)} - ${profile.data?.organization?.organizationName}"
            }
            // guest
            301 -> {
                binding.tvStatusProfileInfo.text =
                    "${getString(R.string.label_guest_user)} - ${profile.data?.organization?.organizationName}"
            }
        }

        val currentUserId = PreferenceManager.getInstance().getString("user_id", "").toString()
        // Sent on every profile load, so the buttons are rebuilt after each follow, block or edit
        // reload.
        profileGraphViewModel.getUserBlockCount(90, currentUserId, userId)

        // The literal string "null" is treated as an empty bio and hides the text.
        if (profile.data?.bio.isNullOrEmpty() || profile.data?.bio == "null"){
            binding.tvAboutProfileInfo.visibility = View.GONE
        } else {
            binding.tvAboutProfileInfo.text = profile.data?.bio
        }

        // A missing count shows "0".
        binding.tvFollowerProfileInfo.text =
            profile.data?.follower?.toString() ?: "0"

        binding.tvFollowingProfileInfo.text =
            profile.data?.following?.toString() ?: "0"
    }

    /**
     * Three cases: the viewer's own profile shows edit and change-avatar; a user with total of at
     * least 1 shows only unblock; otherwise the more menu shows plus follow or unfollow, chosen by
     * the profile's followed flag.
     */
    private fun initButtons(total: Int) {
        with(binding) {
            if (PreferenceManager.getInstance().getString("user_id", "")
                    .equals(userId)) {
                btnFollowProfileInfo.visibility = View.GONE
                btnCancelFollowProfileInfo.visibility = View.GONE
                btnMoreProfileInfo.visibility = View.GONE
                btnShowProfileInfo.visibility = View.VISIBLE
                btnUnblockProfileInfo.visibility = View.GONE
                ibChangeAvatar.visibility = View.VISIBLE
            } else {
                if (total >= 1) {
                    btnShowProfileInfo.visibility = View.GONE
                    btnMoreProfileInfo.visibility = View.GONE
                    btnCancelFollowProfileInfo.visibility = View.GONE
                    btnFollowProfileInfo.visibility = View.GONE
                    btnUnblockProfileInfo.visibility = View.VISIBLE
                } else {
                    btnShowProfileInfo.visibility = View.GONE
                    btnMoreProfileInfo.visibility = View.VISIBLE
                    btnUnblockProfileInfo.visibility = View.GONE
                    btnFollowProfileInfo.visibility = View.GONE
                    btnCancelFollowProfileInfo.visibility = View.GONE

                    // Reads the stored profileModel, which code 11 sets before the block-count
                    // request that leads here.
                    if (profileModel?.data?.followed!!) {
                        btnCancelFollowProfileInfo.visibility = View.VISIBLE
                    } else {
                        btnFollowProfileInfo.visibility = View.VISIBLE
                    }
                }
            }

            // Runs after the branches above, which may have shown a follow button, so the feature
            // flag still wins.
            if (context != null) {
                if (!resources?.getBoolean(R.bool.social_friendship_feature)!!) {
                    binding.btnFollowProfileInfo.visibility = View.GONE
                    binding.btnCancelFollowProfileInfo.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The source file is resolved before launching, then the coroutine compresses it with default
     * settings, shows progress and uploads. lifecycleScope cancels this work if the fragment is
     * destroyed first.
     */
    private fun compressImage(uri: Uri) {
        val file = FileUtilsPath.from(activity, uri)
        lifecycleScope.launch {
            compressedImageFile = Compressor.compress(requireActivity(), file) {
                default()
            }
            progressImageUpdate(true)

            uploadFile()
        }
    }

    private fun progressImageUpdate(isProgress: Boolean) {
        if (isProgress) {
            binding.progress.visibility = View.VISIBLE
        } else {
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * Set by a "FollowCount" notification and consumed once in onResume.
     */
    private var profileUpdated = false
    private fun initNotify(){
        // "ChangePassword" closes the host activity; "FollowCount" marks the profile as needing a
        // reload, for example after follows change on another screen.
        getNotify(compositeDisposable) {
            when (it.tag) {
                "ChangePassword" -> activity?.finish()
                "FollowCount" -> profileUpdated = it.response as Boolean
            }
        }
    }

    override fun onResume() {
        // Reloads at most once per resume, then resets the flag so the next resume does not reload
        // again.
        if (profileUpdated) {
            getProfile()
        }
        profileUpdated = false
        super.onResume()
    }

    /**
     * Example: after responses 17, 18, 20 and 21 the flags are [true, true, true, false, true], so
     * nothing happens; the audio response (19) makes all true and setFragment runs.
     */
    private fun validateSetupPage() {
        var check = true
        for (i in loadDataIsComplete) {
            if (!i) {
                check = false
                break
            }
        }
        if (check) {
            setFragment()
        }
    }

    override fun onPickResult(r: PickResult) {
        // Result path for the pre-API-33 PickImageDialog. An error result is ignored; otherwise it
        // follows the same size check, compression and preview as the other pickers.
        if (r.error == null) {
            try {
                val file = FileUtilsPath.from(requireActivity(), r.uri)
                if (fileSizeAllowed(file)) {
                    compressImage(r.uri)
                    loadImage(r.uri.toString(), binding.ivAvatarProfileInfo, 0)
                } else {
                    snackBar(
                        requireActivity(),
                        requireActivity().findViewById(android.R.id.content),
                        getString(R.string.label_file_size_not_allowed)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object{
        /**
         * Returns a fragment with no arguments; userId stays empty unless arguments with "user_id"
         * are set on it before initView.
         */
        fun newInstance(): ProfileInfoFragment{
            return ProfileInfoFragment()
        }
    }
}
