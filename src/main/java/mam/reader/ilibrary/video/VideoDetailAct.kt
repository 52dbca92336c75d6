/*
 * Shows one video's details, plays it, and lists its comments and related videos. setupUI runs the
 * setup steps in a fixed order: it builds the adapters and click handlers, reads the media id from
 * the intent, creates the local view model, starts the detail and comment requests, and then
 * registers the observers. Each view model call takes a numeric code, and the observers in
 * getResponse switch on that same code to decide how to handle the result. A detail result sets
 * mediaModel, builds the player through initVideoView and fills the views. Leaving the screen, or
 * switching to a related video, first saves the playback position locally and sends an
 * access-history record, and only then releases the player.
 */
package mam.reader.ilibrary.video

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.interfaces.ToggledFullscreen
import com.zalvivio.core.model.BaseModel
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.getHtml
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.Comment
import com.zalvivio.ilibrarycore.model.CommentModelNew
import com.zalvivio.ilibrarycore.model.DetailMultimediaModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.local.MediaTable
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.audio.DetailCommentAct
import mam.reader.ilibrary.audio.MediaDescriptionAct
import mam.reader.ilibrary.databinding.ActivityVideoDetailBinding
import mam.reader.ilibrary.dialog.BottomSheetConfirm
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInput
import mam.reader.ilibrary.dialog.BottomSheetWithChoiceCustom
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.viewmodel.CommentViewModel
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.localdb.viewmodel.MediaLocalViewModel
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ilibrary.video.adapter.RelatedVideoAdapter
import mam.reader.ilibrary.video.adapter.VideoAudioCommentAdapter
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.BuildConfig
import mam.reader.ismspohuwato.R

/**
 * Acts as the listener for three things: the stop-playback sheet (onYes and onCancel), clicks from
 * both adapters (onClick), and the ToggledFullscreen callback.
 */
class VideoDetailAct : BaseBindingActivity(), ToggledFullscreen,
    BottomSheetFragment.OnClickListener, OnClickListener {

    /**
     * Inflated by the delegate; setLayout hands its root to the base activity.
     */
    private val binding: ActivityVideoDetailBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Both view models come from the same factory. Each exposes a response whose code field
     * selects a branch in getResponse.
     */
    private val viewModel: LandingViewModel by viewModels { ViewModelFactory.getInstance() }
    private val viewModelComment: CommentViewModel by viewModels { ViewModelFactory.getInstance() }
    /**
     * Both adapters are created in initRecyclerView, which setupUI calls first, so the response
     * handlers can fill them.
     */
    private lateinit var adapterComment: VideoAudioCommentAdapter
    private lateinit var adapterRelatedVideo: RelatedVideoAdapter
    /**
     * Each sheet is kept in a field so that its listener callbacks can dismiss it and then clear
     * the field to null.
     */
    private var bottomSheet: BottomSheetFragment? = null
    private var bottomSheetConfirm: BottomSheetConfirm? = null
    private var bottomSheetInput: BottomSheetInput? = null
    private var bottomSheetWithChoice: BottomSheetWithChoiceCustom? = null

    /**
     * Chooses which branch the fullscreen button runs next. It starts false, meaning the player is
     * inline in portrait.
     */
    private var fullscreen = false
    private lateinit var fullscreenButton: ImageView
    /**
     * The player is built only when a detail response arrives with a non-empty URL. For that
     * reason, callers check isInitialized before saving progress or releasing it.
     */
    private lateinit var player: SimpleExoPlayer
    /**
     * True when the screen was opened by an ACTION_VIEW link. onYes then opens LandingPageAct
     * instead of just returning a result to the caller.
     */
    private var fromActionView = false
    /**
     * Must be set by initExtras before getVideoDetail and getCommentList read it.
     */
    private lateinit var mediaId: String
    private lateinit var mediaLocalViewModel: MediaLocalViewModel
    /**
     * Comes from the media_model extra or from the detail response. The menu actions check
     * isInitialized because the detail may not have arrived yet.
     */
    private lateinit var mediaModel: MediaModel


    /**
     * Hides the app bar and forces landscape with FLAG_FULLSCREEN, or undoes both. This is
     * separate from the fullscreen button in initVideoView, which uses insets and the action bar.
     */
    override fun toggledFullscreen(isFullscreen: Boolean) {
        if (isFullscreen) {
            binding.appbar.visibility = View.GONE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            binding.appbar.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
    }

    override fun statusBarColor(): Int {
        return 0
    }

    override fun setLayout(): View {
        return binding.root
    }

    /**
     * The order matters. initExtras sets mediaId before the two requests read it. initViewModel
     * runs before any detail response can reach initVideoView, which uses mediaLocalViewModel.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.detail),
            R.color.white,
            4.0f
        )
        initRecyclerView()
        initOnClick()
        initExtras()
        initViewModel()
        getVideoDetail()
        getCommentList()
        getResponse()
    }

    /**
     * Back never finishes the activity directly. It opens the stop-playback sheet, and only onYes
     * finishes.
     */
    override fun onBackPressed() {
        dialogAction()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_multimedia_detail, menu)
        return true
    }


    /**
     * Every branch, handled or not, falls through to the super call, and its return value is the
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                dialogAction()
            }

            R.id.menu_recommend -> if (::mediaModel.isInitialized) {
                startActivity(
                    Intent(this, ContentAddRecommendationUserAct::class.java)
                        .putExtra(
                            "content_type",
                            2
                        ).putExtra(
                            "media_model",
                            mediaModel
                        )
                )
            }

            R.id.menu_search -> {
                startActivity(Intent(this, SearchAct::class.java))
            }

            R.id.menu_share -> if (::mediaModel.isInitialized) {
                // The link is the web URL followed by "video/" and the id. For example, id "42"
                // gives AppConfig.edooWebUrl + "video/42". mediaTitle must be non-null here.
                shareLinkOrText(
                    this, getString(
                        R.string.share_content,
                        AppConfig.edooWebUrl + "video/${mediaModel.id}", getApplicationName(this),
                        BuildConfig.APPLICATION_ID
                    ),
                    mediaModel.mediaTitle!!
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Sources are applied in order, so a later one overwrites mediaId: the link path first, then
     * the media_model extra, then the media_id extra.
     */
    private fun initExtras() {
        val appLinkAction = intent?.action
        val appLinkData: Uri? = intent?.data
        if (appLinkAction != null && appLinkAction == Intent.ACTION_VIEW) {
            // Takes the third path segment. For a path /a/b/123, pathSegments[2] is "123". The
            // link data must be present and have at least three segments.
            mediaId = appLinkData!!.pathSegments[2]
            fromActionView = true
        }
        if (intent.hasExtra("media_model")) {
            mediaModel = intent.getSerializableExtra("media_model") as MediaModel
            mediaId = mediaModel.id!!
        }

        if (intent.hasExtra("media_id")) {
            mediaId = intent.getStringExtra("media_id")!!
        }
    }

    private fun initViewModel() {
        // Uses an AndroidViewModelFactory built from the application, not the shared
        // ViewModelFactory used by the other two view models.
        mediaLocalViewModel = ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(
                application
            )
        )[MediaLocalViewModel::class.java]
    }

    private fun getVideoDetail(): Job {
        // The code 1 passed here is the code the detail branch in getResponse handles.
        return viewModel.getMultimediaDetail(1, null, mediaId, "video")
    }

    private fun getCommentList(): Job {
        // The code 2 passed here is the code the comment-list branch in getResponse handles. Code
        // 3 reloads the list through the same call.
        return viewModelComment.getCommentList(2, "VIDEO", mediaId)
    }

    /**
     * Fills the static detail views from the model. The like, unlike, play-count and publisher
     * fields are always shown as "-".
     */
    private fun initView(mediaModel: MediaModel) {
        binding.apply {
            tvSource.text = mediaModel.categoryName

            tvDatePublication.text = parseDate(
                mediaModel.createdAt!!,
                1,
                4,
                false
            )
            tvTotalLike.text = "-"
            tvTotalUnlike.text = "-"
            tvPlayBy.text = "-"
            tvPublisher.text = "-"
            tvYear.text = parseDate(
                mediaModel.createdAt!!,
                1,
                9,
                false
            ).toString()
            tvCategory.text = mediaModel.categoryName

            if (!mediaModel.mediaDescription.isNullOrEmpty()) {
                tvDescription.text = getHtml(mediaModel.mediaDescription.toString())
            } else {
                tvDescription.text = getString(R.string.no_rescription)
            }

            // When mediaModel.hasComment is true, the row for writing a new comment is hidden.
            if (mediaModel.hasComment) {
                hiddenMakeComment(true)
            }

            // Keep the player at a 1.8:1 aspect ratio once it has been measured
            vvVideo.post {

                // The call is posted so that it runs after layout, when measuredWidth is known.
                // For example, a width of 1080 gives 1080 / 1.8 = 600.0, so the height becomes
                // 600.
                val height = binding.vvVideo.measuredWidth / 1.8
                binding.vvVideo.layoutParams.height = height.toInt()
                binding.vvVideo.requestLayout()
            }

            // The avatar URL and username are read from preferences, each defaulting to an empty
            // string.
            val avatar = PreferenceManager.getInstance().getString(
                "avatar_url",
                ""
            ).toString()
            loadAvatar(avatar, binding.civUser, PreferenceManager.getInstance().getString(
                "username",
                ""
            ).toString())
        }

    }

    /**
     * Both the comment text field and the comment row open an empty sheet for a new comment.
     */
    private fun initOnClick() {
        binding.btnShowDescription.setOnClickListener {
            val intent = Intent(
                this,
                MediaDescriptionAct::class.java
            )
            intent.putExtra("media", mediaModel)
            startActivity(intent)
        }
        binding.etCommentToShow.setOnClickListener {
            dialogComment(
                edit = false,
                null,
                null
            )
        }
        binding.llClickComment.setOnClickListener {
            dialogComment(
                edit = false,
                null,
                null
            )
        }
    }

    /**
     * Both adapters report clicks to this activity's onClick. Related-video clicks arrive with
     * type -1, and comment clicks use the other types.
     */
    private fun initRecyclerView() {

        adapterRelatedVideo = RelatedVideoAdapter()
        adapterRelatedVideo.setOnClickListener(this)
        binding.rvRelatedVideo.apply {
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL, false
            )
            adapter = adapterRelatedVideo
        }
        adapterComment = VideoAudioCommentAdapter()
        adapterComment.setOnClickListener(this)
        binding.rvComment.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterComment
        }
    }


    private fun hiddenListComment(isHidden: Boolean) {
        binding.apply {
            if (isHidden) {
                rvComment.visibility = View.GONE
                btnAllComment.visibility = View.GONE
            } else {
                rvComment.visibility = View.VISIBLE
                btnAllComment.visibility = View.GONE
            }
        }
    }

    /**
     * Hidden when the user already has a comment or has just posted one. Shown again after a
     * comment is deleted in callConfirmDialog.
     */
    private fun hiddenMakeComment(isHidden: Boolean) {
        binding.apply {
            if (isHidden) {
                llClickComment.visibility = View.GONE
                vClickComment.visibility = View.GONE
            } else {
                llClickComment.visibility = View.VISIBLE
                vClickComment.visibility = View.VISIBLE
            }
        }
    }


    private fun hiddenListRelatedVideo() {
        binding.apply {
            llRelatedVideo.visibility = View.GONE
        }
    }

    /**
     * Builds the player, wires the fullscreen button, seeks to any locally saved position, then
     * prepares a progressive source from the URL and starts playback.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun initVideoView(url: String) {
        player = SimpleExoPlayer.Builder(this).build()
        fullscreenButton = binding.vvVideo.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton.setOnClickListener {

            // Leaving fullscreen restores the system bars. From API 30 this goes through
            // insetsController, and below that through systemUiVisibility. It then shows the
            // action bar, returns to portrait and recomputes the 1.8:1 height after layout.
            if (fullscreen) {
                fullscreenButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_moco_fullscreen
                    )
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(true)
                    window.insetsController?.let {
                        it.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                        it.systemBarsBehavior =
                            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    window.decorView.systemUiVisibility = (
                            View.SYSTEM_UI_FLAG_VISIBLE)
                }

                supportActionBar?.show()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                binding.vvVideo.post {

                    val height = binding.vvVideo.measuredWidth / 1.8
                    binding.vvVideo.layoutParams.height = height.toInt()
                    binding.vvVideo.requestLayout()
                }

                fullscreen = false
            } else {

                // Entering fullscreen hides the bars (swiping shows them briefly), hides the
                // action bar, switches to landscape and stretches the player to fill its parent.
                // The cast requires the player's parent to be a RelativeLayout.
                fullscreenButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_moco_fullscreen_exit
                    )
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false)
                    window.insetsController?.let {
                        it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                        it.systemBarsBehavior =
                            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                }

                supportActionBar?.hide()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE


                binding.vvVideo.layoutParams =
                    (binding.vvVideo.layoutParams as RelativeLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT

                    }

                fullscreen = true
            }
        }
        // The player is attached to the view before it is prepared.
        binding.vvVideo.player = player
        // Resume from the position saved locally for this media
        lifecycleScope.launch {
            // Seeks to the stored window index and position, but only when the stored record's id
            // equals the current mediaId.
            val data = mediaLocalViewModel.selectMedia(mediaId)
            data.observe(this@VideoDetailAct) {
                if (it != null) {
                    if (mediaId == it.id) {
                        player.seekTo(it.mediaCurrentWindowPlay, it.mediaCurrentProgressPlay)
                    }
                }
            }
        }
        // The user agent is built from the app_name string.
        val dataSourceFactory = DefaultDataSourceFactory(
            applicationContext, Util.getUserAgent(
                applicationContext,
                applicationContext.getString(R.string.app_name)
            )
        )

        val videoSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        // Calls prepare with resetPosition and resetState both false, so a seek requested by the
        // saved-position observer is not reset by preparing.
        player.prepare(videoSource, false, false)
        player.playWhenReady = true
    }

    /**
     * Opens the stop-playback confirmation. This activity is its listener, so the user's answer
     * arrives in onYes or onCancel.
     */
    private fun dialogAction() {
        val title = getString(R.string.label_video_player_stopped)
        val message = getString(R.string.label_video_player_stopped_desc)
        val positive = getString(R.string.label_still_video_stopped)
        val negative = getString(R.string.label_cancel)
        bottomSheet = BottomSheetFragment.newInstance(title, message, positive, negative)
        bottomSheet?.listener = this
        bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)

    }

    /**
     * saveDuration and multimediaHistory read the player's position, so they must run before
     * release.
     */
    override fun onYes() {
        bottomSheet?.dismiss()
        bottomSheet = null
        if (fromActionView) {
            if (::player.isInitialized) {
                saveDuration()
                multimediaHistory()
                player.release()
            }
            val intent = Intent(this, LandingPageAct::class.java)
            // Opens the landing page with load_type 122, then finishes this screen.
            intent.putExtra("load_type", 122)
            startActivity(intent)
            finish()
        } else {
            if (::player.isInitialized) {
                saveDuration()
                multimediaHistory()
                player.release()
            }
            // Gives the caller RESULT_OK before finishing.
            setResult(RESULT_OK)
            finish()
        }

    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    /**
     * Types 1, 4, 5, 6 and 7 come from comment rows: 1 opens the sender's profile, 4 reports, 5
     * edits, 6 deletes and 7 opens the comment detail. Type -1 comes from a related-video row.
     */
    override fun onClick(position: Int, type: Int) {
        // The cast is lazy, so it only happens in a branch that reads data. For type -1 the
        // position indexes the related list, so the comment list is never cast at that position.
        val data by lazy { adapterComment.listData[position] as Comment }
        when (type) {
            1 -> {
                val intent = Intent(
                    this, ProfileAct::class.java
                )
                startActivity(
                    intent.putExtra(
                        "user_id",
                        ((data.sender)?.id)
                    )
                )
            }

            4 -> {
                // A null hasReport counts as not reported.
                if (data.hasReport == true) {
                    toast(this, getString(R.string.label_you_have_reported))
                } else {
                    showOptionMenu(position)
                }

            }

            5 -> {
                dialogComment(
                    edit = true,
                    data.comment,
                    data
                )
            }

            6 -> {
                callConfirmDialog((data.sender)?.name.toString(), position, data.id.toString())
            }

            7 -> {
                val intent = Intent(
                    this,
                    DetailCommentAct::class.java
                )
                intent.putExtra("media_id", mediaId)
                intent.putExtra("comment", adapterComment.listData[position] as Comment)
                startActivity(intent)
            }

            -1 -> {
                // Saves the current video's progress and releases the player, then opens a new
                // VideoDetailAct with the chosen model and finishes this one.
                val model = adapterRelatedVideo.listData[position] as MediaModel
                if (::player.isInitialized) {
                    saveDuration()
                    multimediaHistory()
                    player.release()
                }
                val intent = Intent(this, VideoDetailAct::class.java)
                intent.putExtra("media_model", model)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun getResponse() {
        viewModel.response.observe(this) {
            when (it.code) {
                // Code 0 carries an error message string. The loader is hidden and the message is
                // logged.
                0 -> {
                    binding.incPbLoadingVideo.root.visibility = View.GONE
                    log("Err", it.response as String)
                }

                1 -> {
                    val response = it.response as DetailMultimediaModel
                    // Replaces any model from the extras with the server's model, which the menu
                    // actions and the description button then use.
                    mediaModel = response.data
                    binding.apply {
                        incPbLoadingVideo.root.visibility = View.GONE
                        rlContentVideoDetail.visibility = View.VISIBLE
                    }
                    handleResponseDetailVideo(response)

                }
            }
        }
        viewModelComment.response.observe(this) {
            when (it.code) {
                0 -> {
                    log("Err", it.response as String)
                }

                2 -> {
                    val response = it.response as CommentModelNew
                    val data: List<Comment>? = response.data
                    // A null or empty list hides the comment list.
                    if (data.isNullOrEmpty()) {
                        hiddenListComment(true)
                    } else {
                        hiddenListComment(
                            false
                        )
                        binding.apply {
                            // The count label uses the total from the response meta, not the size
                            // of the page that was loaded.
                            tvComment.text =
                                getString(R.string.label_comment_1, response.meta?.total.toString())
                        }
                        adapterComment.setDatas(data)
                    }

                }

                // Code 3 follows addComment. It hides the compose row, dismisses the input sheet
                // and reloads the list with code 2 so the new comment appears.
                3 -> {
                    toast(this, "Berhasil")
                    hiddenMakeComment(true)
                    bottomSheetInput?.dismiss()
                    viewModelComment.getCommentList(2, "VIDEO", mediaId)
                }

                // Code 4 follows a delete and code 5 follows an edit. Both only show a toast,
                // because the list was already updated locally before the request.
                4 -> {
                    toast(this@VideoDetailAct, getString(R.string.message_success))
                }

                5 -> {
                    toast(this@VideoDetailAct, getString(R.string.message_success))
                }

                // Code 6 follows reportComment.
                6 -> {
                    val rootView = findViewById<View>(android.R.id.content)
                    val message = resources.getString(R.string.comment_reported_successfully)
                    snackBar(this, rootView, message)
                }
            }
        }

    }

    private fun handleResponseDetailVideo(response: DetailMultimediaModel) {
        // A null or empty URL shows a snackbar and builds no player. The details and related list
        // are still filled.
        if (response.data.mediaFileUrl == null || response.data.mediaFileUrl?.isEmpty() == true) {
            val rootView = findViewById<View>(android.R.id.content)
            val message = getString(R.string.label_video_url_not_found)
            snackBar(this, rootView, message)
        } else {
            response.data.mediaFileUrl?.let { initVideoView(it) }
        }
        initView(response.data)
        response.data.let { model ->

            val data = model.related_media as List<BaseModel>
            if (data.isEmpty()) {
                hiddenListRelatedVideo()
            } else {
                adapterRelatedVideo.setDatas(data)
            }
        }
    }


    /**
     * Pausing only stops playback. The position stays in the player until it is saved on exit.
     */
    override fun onPause() {
        super.onPause()
        if (::player.isInitialized)
            player.playWhenReady = false
    }

    /**
     * Stores the position, window index and duration under mediaId. initVideoView reads this
     * record back to resume playback.
     */
    private fun saveDuration() {
        val mediaTable = MediaTable(
            mediaId,
            player.currentPosition,
            player.currentWindowIndex,
            player.duration
        )
        mediaLocalViewModel.insert(mediaTable)
    }

    /**
     * In edit mode the sheet is prefilled, which requires commentText to be non-null. In add mode
     * the sheet starts empty.
     */
    private fun dialogComment(edit: Boolean, commentText: String?, comment: Comment?) {
        bottomSheetInput = if (edit) {
            BottomSheetInput.newInstance(
                commentText!!, 1
            )
        } else {
            BottomSheetInput.newInstance(
                "", 1
            )
        }
        bottomSheetInput?.listener = object : BottomSheetInput.OnClickListener {
            override fun onSend(text: String, type: Int) {
                val userId =
                    PreferenceManager.getInstance().getString("user_id", "")
                // The body nests as {"data": {"type": "comments", "attributes": {object_type,
                // object_id, comment, sender_id}}}.
                val jsonBody = JsonObject()
                val jsonData = JsonObject()
                jsonData.addProperty("type", "comments")
                val jsonAttr = JsonObject()
                jsonAttr.addProperty("object_type", "VIDEO")
                jsonAttr.addProperty("object_id", mediaId)
                jsonAttr.addProperty("comment", text)
                jsonAttr.addProperty("sender_id", userId)
                jsonData.add("attributes", jsonAttr)
                jsonBody.add("data", jsonData)
                // An edit updates the comment text in the list and dismisses the sheet at once. An
                // add leaves the sheet open until the code 3 branch dismisses it.
                if (edit) {
                    viewModelComment.editComment(5, comment!!.id!!, jsonBody)
                    comment.comment = text
                    adapterComment.notifyDataSetChanged()
                    bottomSheetInput?.dismiss()
                } else {
                    viewModelComment.addComment(3, jsonBody)
                }

            }

            // Clears the field when the sheet is destroyed, however it was closed.
            override fun onDialogDestroy() {
                bottomSheetInput = null
            }
        }
        bottomSheetInput?.show(supportFragmentManager, bottomSheetInput?.tag)
    }

    /**
     * On confirm, the item is removed locally before the delete request with code 4 is sent.
     */
    private fun callConfirmDialog(name: String, position: Int, id: String) {
        val title = getString(R.string.label_delete_comment)
        val desc = getString(R.string.label_delete_comment_confirm) + " " + name
        val positive = getString(R.string.label_delete)
        val negative = getString(R.string.label_cancel)
        bottomSheetConfirm = BottomSheetConfirm.newInstance(title, desc, positive, negative)
        bottomSheetConfirm?.listener = object : BottomSheetConfirm.OnClickListener {
            override fun onYes() {
                adapterComment.deleteItem(position)
                hiddenMakeComment(false)
                // After a delete, the count comes from the local list size. For example, 5 loaded
                // comments minus one shows "4", unlike the meta total used after a load.
                binding.tvComment.text =
                    getString(
                        R.string.label_comment_1,
                        adapterComment.listData.size.toString()
                    )
                viewModelComment.deleteComment(4, id)
                bottomSheetConfirm?.dismiss()
                bottomSheetConfirm = null
            }

            override fun onCancel() {
                bottomSheetConfirm?.dismiss()
                bottomSheetConfirm = null
            }

        }
        bottomSheetConfirm?.show(supportFragmentManager, bottomSheetConfirm?.tag)
    }

    override fun onStart() {
        super.onStart()
        // Tracking starts in onStart and stops in onStop, so it is paired with the activity's
        // visible lifecycle.
        GlobalApp.instance?.countlyStartTracking(this)
    }


    override fun onStop() {
        super.onStop()
        GlobalApp.instance?.countlyStopTracking()
    }

    /**
     * Sends media_id, user_id and the current position in milliseconds with code 6 through
     * viewModel. That view model's observer in getResponse has branches only for codes 0 and 1.
     */
    private fun multimediaHistory() {
        val userId =
            PreferenceManager.getInstance()
                .getString("user_id", "")
        val jsonObject = JsonObject()
        jsonObject.addProperty("media_id", mediaId)
        jsonObject.addProperty("user_id", userId)
        jsonObject.addProperty("progress", player.currentPosition)
        viewModel.collectionAccessHistory(6, jsonObject)
    }

    private fun showOptionMenu(position: Int) {
        // The row must currently be laid out. The popup is anchored to its iv_flag view, and
        // choosing report opens the reason dialog.
        val viewHolder = binding.rvComment.findViewHolderForLayoutPosition(position)!!
        setPopupMenu(this, viewHolder.itemView.findViewById(R.id.iv_flag), R.menu.menu_report) {
            when (it.itemId) {
                R.id.menu_report -> {
                    callChoiceDialog(position)
                }
            }
        }
    }

    /**
     * Offers four report reasons. The same strings are reused as the reason sent for choices 1 to
     * 4.
     */
    private fun callChoiceDialog(position: Int) {
        val title = getString(R.string.label_report_comment)
        val desc = getString(R.string.label_report_comment_sub)
        val subDesc = getString(R.string.label_report_comment_desc)
        val choice1 = getString(R.string.report_reason_review_1)
        val choice2 = getString(R.string.report_reason_review_2)
        val choice3 = getString(R.string.report_reason_review_3)
        val choice4 = getString(R.string.report_reason_review_4)
        val positive = getString(R.string.label_report)
        val negative = getString(R.string.label_cancel)
        bottomSheetWithChoice = BottomSheetWithChoiceCustom.newInstance(
            title,
            desc,
            subDesc,
            choice1,
            choice2,
            choice3,
            choice4,
            positive,
            negative,
            5
        )
        bottomSheetWithChoice?.listener =
            object : BottomSheetWithChoiceCustom.OnClickListener {
                override fun onYes(choice: Int, type: Int) {

                    // Marks the comment as reported locally first, so a later type 4 click shows
                    // the already-reported toast. This also happens for a choice outside 1 to 4,
                    // even though nothing is then sent.
                    val comment = adapterComment.listData[position] as Comment
                    comment.hasReport = true
                    adapterComment.notifyDataSetChanged()
                    when (choice) {
                        1 -> {
                            reportComment(
                                comment.id.toString(), getString(R.string.report_reason_review_1)
                            )
                        }

                        2 -> {
                            reportComment(
                                comment.id.toString(), getString(R.string.report_reason_review_2)
                            )
                        }

                        3 -> {
                            reportComment(
                                comment.id.toString(), getString(R.string.report_reason_review_3)
                            )
                        }

                        4 -> {
                            reportComment(
                                comment.id.toString(), getString(R.string.report_reason_review_4)
                            )
                        }
                    }
                    bottomSheetWithChoice?.dismiss()
                    bottomSheetWithChoice = null
                }

                override fun onCancel() {
                    bottomSheetWithChoice?.dismiss()
                    bottomSheetWithChoice = null
                }
            }
        bottomSheetWithChoice?.show(supportFragmentManager, bottomSheetWithChoice?.tag)
    }

    /**
     * Sends the comment id and reason text with code 6, whose success branch in getResponse shows
     * a snackbar.
     */
    private fun reportComment(id: String, choiceReport: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("comment_id", id)
        jsonObject.addProperty("reason", choiceReport)

        viewModelComment.reportComment(6, jsonObject)
    }

    companion object
}
