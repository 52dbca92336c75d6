/*
 * Shows one audio item, plays it and lists related audio and comments, with controls to add, edit,
 * delete and report comments. setupUI prepares the view models, reads the media id from a VIEW
 * link or a "media_id" extra, asks for the detail and attaches observers. Each view model request
 * carries a number that comes back as the response code and picks the branch in getResponse. The
 * detail answer (code 1) fills the screen, starts playback and then fetches the comments. Playback
 * needs both the detail and a bound player service, which may arrive in either order, so both
 * paths call play.
 */
package mam.reader.ilibrary.audio

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.model.BaseModel
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.getHtml
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.android.amplayer.AMPBaseSongPlayerActivity
import com.android.amplayer.model.ASong
import com.zalvivio.ilibrarycore.model.Comment
import com.zalvivio.ilibrarycore.model.CommentModelNew
import com.zalvivio.ilibrarycore.model.DetailMultimediaModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.local.MediaTable
import com.google.gson.JsonObject

import kotlinx.coroutines.launch

import mam.reader.ilibrary.audio.adapter.RelatedAudioAdapter
import mam.reader.ilibrary.databinding.ActivityAudioDetailStreamBinding
import mam.reader.ilibrary.dialog.BottomSheetConfirm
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
import mam.reader.ilibrary.video.adapter.VideoAudioCommentAdapter
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

/**
 * Overrides hooks of the base player activity (layout, status bar, setup, service connection,
 * saving position) and serves as the click listener for both adapters, which report a row position
 * and a type code.
 */
class AudioDetailStreamAct: AMPBaseSongPlayerActivity(), OnClickListener {

    /**
     * Both view models come from the same factory; each exposes a response stream whose code says
     * which request it answers.
     */
    private val viewModel: LandingViewModel by viewModels { ViewModelFactory.getInstance() }
    private val viewModelComment: CommentViewModel by viewModels { ViewModelFactory.getInstance() }
    private val binding: ActivityAudioDetailStreamBinding by
        viewBinding(CreateMethod.INFLATE)
    private lateinit var adapterComment: VideoAudioCommentAdapter
    private lateinit var adapterRelatedAudio: RelatedAudioAdapter
    /**
     * Stays an empty string when the intent is neither a VIEW link nor carries "media_id"; it is
     * nullable because getStringExtra may return null.
     */
    private var mediaId: String?= ""
    /**
     * Reset to null by onDialogDestroy, so later dismiss calls through it do nothing once the
     * sheet is gone.
     */
    var bottomSheetInput: BottomSheetInput?= null
    private var bottomSheetWithChoice: BottomSheetWithChoiceCustom?= null
    private var bottomSheetConfirm: BottomSheetConfirm?= null

    /**
     * Together with fromNotification, this decides whether leaving the screen goes back or opens
     * the landing page.
     */
    private var fromActionView: Boolean = false
    private var fromNotification: Boolean = false
    private lateinit var mediaLocalViewModel: MediaLocalViewModel
    /**
     * Saved playback row for this media, filled asynchronously by getProgress; play seeks only if
     * it is already set when playback starts.
     */
    var mediaLocalModel: MediaTable? = null
    /**
     * Assigned only when a code 1 detail answer arrives; menu actions, dialogs and play read it
     * after that.
     */
    internal lateinit var mediaModel: MediaModel
    /** Set once the audio has been handed to the player. */
    private var played = false

    override fun statusBarColor(): Int {
        return 0
    }

    override fun setLayout(): View {
        return binding.root
    }

    /**
     * The view model must exist before initExtras, since getProgress uses it, and mediaId must be
     * read before getMultimediaDetail sends it.
     */
    override fun setupUI(bundle: Bundle?) {
        setupToolbar(
            R.id.toolbar,
            true,
            getString(R.string.detail),
            R.color.white,
            4F
        )

        //init Viewmodel
        initViewModel()

        //init extra
        initExtras()

        //get response from API
        getMultimediaDetail()
        // Attaches the observers that react to the detail and comment answers.
        getResponse()

        //init Recyclerview
        initRecyclerView()

        //init button and another OnClick
        initOnClick()
    }

    /**
     * The local media view model comes from the AndroidViewModelFactory with the application, not
     * from the shared ViewModelFactory.
     */
    private fun initViewModel(){
        mediaLocalViewModel = ViewModelProvider(this, ViewModelProvider
            .AndroidViewModelFactory(application) as ViewModelProvider.Factory
        )[MediaLocalViewModel::class.java]
    }

    /**
     * For a link, the id is the third path segment: a path /a/audio/42 gives segments [a, audio,
     * 42] and the id "42". A "media_id" extra overrides it, and saved progress is only loaded in
     * that branch.
     */
    private fun initExtras() {
        if(intent?.action == Intent.ACTION_VIEW){
            mediaId = intent.data!!.pathSegments[2]
            fromActionView = true
        }
        if(intent.hasExtra("media_id")){
            mediaId = intent.getStringExtra("media_id")
            if(intent.hasExtra("from_notification")){
                fromNotification = intent.getBooleanExtra("from_notification", false)
            }
            getProgress()
        }
    }

    /**
     * Request code 1 is the code the detail answer carries back into getResponse.
     */
    private fun getMultimediaDetail() = viewModel.getMultimediaDetail(1, null, mediaId.toString(), "audio")

    // Top AppBar Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_multimedia_detail, menu)
        return true
    }

    /**
     * Every item still falls through to super.onOptionsItemSelected after it is handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // Up from a link-opened screen restarts the landing page with load_type 122 instead of
            // just closing.
            android.R.id.home -> {
                if(fromActionView){
                    startActivity(Intent(this, LandingPageAct::class.java).putExtra("load_type", 122))
                    finish()
                }else{
                    finish()
                }
            }
            R.id.menu_recommend -> {
                startActivity(
                    Intent(this, ContentAddRecommendationUserAct::class.java)
                        .putExtra("content_type", 3)
                        .putExtra("media_model", mediaModel)
                )
            }
            R.id.menu_search -> {
                startActivity(Intent(this, SearchAct::class.java))
            }
            R.id.menu_share -> {
                // Builds the share text from the media's share URL, the app name and the package
                // id; the forced non-null calls throw if the URL or title is missing.
                val shareLink = getString(R.string.share_content, mediaModel.shareUrl!!, getApplicationName(this), "mam.reader.ismspohuwato")
                shareLinkOrText(this, shareLink, mediaModel.mediaTitle!!)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    private fun initView(mediaModel: MediaModel) {
        loadImage(mediaModel.mediaThumbnailUrl, binding.ivCover, R.drawable.ic_moco_placeholder_audio)
        loadAvatar(PreferenceManager.getInstance().getString("avatar_url", "").toString(), binding.civUser, PreferenceManager.getInstance().getString("username", "").toString())
        binding.tvTitle.text = mediaModel.mediaTitle
        // The duration is in seconds and goes through secondsToTime; a missing duration throws at
        // the forced non-null call.
        binding.tvDuration.text = getString(R.string.label_duration)+" "+ secondsToTime(mediaModel.mediaDuration!!)+" "+getString(R.string.label_second)
        binding.lMediaPlayer.tvTime.text = secondsToTime(mediaModel.mediaDuration!!)



        binding.tvDatePublication.text = parseDate(mediaModel.createdAt!!, 1, 4, false)
        ///dummy
        binding.tvTotalLike.text = "-"
        binding.tvTotalUnlike.text = "-"
        binding.tvPlayBy.text = "-"
        binding.tvPublisher.text = "-"
        binding.tvYear.text = parseDate(mediaModel.createdAt!!, 1, 9, false).toString()
        binding.tvCategory.text = mediaModel.categoryName

        if(mediaModel.mediaDescription.isNullOrEmpty()) {
            binding.tvDescription.text = getString(R.string.no_rescription)
        }else{
            binding.tvDescription.text = mediaModel.mediaDescription.toString().getHtml()
        }

        // When hasComment is true, the row for writing a comment is hidden. It is hidden again
        // after a successful add (code 3) and shown again after a delete.
        if(mediaModel.hasComment) hiddenMakeComment(true)
    }

    /**
     * The comment row and the comment text field both open the same empty new-comment dialog.
     */
    private fun initOnClick() {
        binding.btnShowDescription.setOnClickListener{
            val intent = Intent(this, MediaDescriptionAct::class.java)
                .putExtra("media", mediaModel)
            startActivity(intent)
        }

    //Click Comment Section
        binding.llClickComment.setOnClickListener {
            dialogComment(false, null, null)
        }
        binding.etCommentToShow.setOnClickListener {
            dialogComment(false, null, null)
        }
    }

    //Add/Edit Comment Dialog
    private fun dialogComment(edit:Boolean, editComment: String?, editedComment: Comment?) {
        // Edit mode pre-fills the sheet with the old text; editComment must be non-null here.
        if (edit){
            bottomSheetInput = BottomSheetInput.newInstance(editComment!!, 1)
        }else{
            bottomSheetInput = BottomSheetInput.newInstance("", 1)
        }
        bottomSheetInput?.listener = object : BottomSheetInput.OnClickListener{
            override fun onSend(comment: String, type:Int) {
                val userId = PreferenceManager.getInstance().getString("user_id","")

                // The same body serves add and edit: data.type "comments" with object_type AUDIO,
                // the media id, the text and the stored user id as sender.
                val jsonBody = JsonObject()
                val jsonData = JsonObject()
                jsonData.addProperty("type", "comments")

                val attributes = JsonObject()
                attributes.addProperty("object_type", "AUDIO" )
                attributes.addProperty("object_id", mediaModel.id)
                attributes.addProperty("comment", comment)
                attributes.addProperty("sender_id", userId)
                jsonData.add("attributes", attributes )

                jsonBody.add("data", jsonData )

                if(edit){
                    // Edits update the local item and close the sheet at once, without waiting for
                    // the code 5 answer. Adds keep the sheet open until code 3 arrives.
                    viewModelComment.editComment(5,editedComment?.id!!, jsonBody)
                    editedComment.comment = comment
                    adapterComment.notifyDataSetChanged()
                    bottomSheetInput?.dismiss()
                }else{
                    viewModelComment.addComment(3, jsonBody)
                }


            }
            override fun onDialogDestroy() {
                bottomSheetInput = null
            }
        }
        bottomSheetInput?.apply {
            show(supportFragmentManager, this.tag)
        }
    }

    /**
     * The coroutine only fetches the LiveData. The observer then updates mediaLocalModel every
     * time the row changes, including after saveDuration writes it.
     */
    private fun getProgress(){
        lifecycleScope.launch{
            val request : LiveData<MediaTable> = mediaLocalViewModel.selectMedia(mediaId.toString())
            request.observe(this@AudioDetailStreamAct) { mediaTable: MediaTable? -> mediaLocalModel = mediaTable }
        }
    }

    // Initialize Recycler View
    private fun initRecyclerView(){
        // Related audio scrolls horizontally and comments vertically. Both adapters send clicks to
        // onClick; related items use type -1.
        adapterRelatedAudio = RelatedAudioAdapter()
        adapterRelatedAudio.onClickListener = this
        binding.rvRelatedAudio.apply {
            layoutManager = LinearLayoutManager(this@AudioDetailStreamAct, LinearLayoutManager.HORIZONTAL, false)
            adapter = adapterRelatedAudio
        }
        adapterComment = VideoAudioCommentAdapter()
        adapterComment.setOnClickListener(this)
        binding.rvComment.apply {
            layoutManager = LinearLayoutManager(this@AudioDetailStreamAct)
            adapter = adapterComment
        }
    }

    //API Action
    private fun getResponse() {
        // Code 1 holds the detail and code 0 an error. Comments are requested only after the
        // detail arrives, keyed by mediaId rather than mediaModel.id.
        viewModel.response.observe(this){
            when(it.code){
                1 -> {
                    val response = it.response as DetailMultimediaModel
                    mediaModel = response.data
                    binding.pbLoading.pbLoading.visibility = View.GONE
                    binding.nvContent.visibility = View.VISIBLE
                    handleResponseDetailAudio(response)
                    viewModelComment.getCommentList(2, "AUDIO", mediaId.toString())
                }
                0 -> {
                    binding.pbLoading.pbLoading.visibility = View.GONE
                    log("Err", it.response as String)
                }
            }
        }
        // Codes match the requests sent: 2 list, 3 add, 4 delete, 5 edit, 6 report, 0 error.
        viewModelComment.response.observe(this){
            when(it.code){
                2 -> {
                    val response = it.response as CommentModelNew
                    if(response.data.isNullOrEmpty()){
                        hiddenListComment(true)
                    }else{
                        hiddenListComment(false)
                        // The count label uses the server total from meta; for example, a total of
                        // 12 gives "12 " followed by the comment label.
                        binding.tvComment.text = response.meta?.total.toString()+" "+getString(R.string.label_comment)
                        adapterComment.setDatas(response.data)
                    }

                }
                0 -> {
                    binding.pbLoading.pbLoading.visibility = View.GONE
                    log("Err", it.response as String)
                }
                // After an add, the write row is hidden, the input sheet closed and the list
                // fetched again so it includes the new comment.
                3 -> {
                    toast(this, getString(R.string.message_success))
                    hiddenMakeComment(true)
                    bottomSheetInput?.dismiss()
                    viewModelComment.getCommentList(2, "AUDIO", mediaId.toString())
                }
                4 -> {
                    toast(this, getString(R.string.message_success))
                }
                5 -> {
                    toast(this, getString(R.string.message_success))
                }

                6 -> {
                    snackBar(this, findViewById(android.R.id.content), resources.getString(
                        R.string.comment_reported_successfully))
                }
            }
        }
    }

    private fun handleResponseDetailAudio(response: DetailMultimediaModel) {
        initView(response.data)
        play(response.data)

        // related_media is cast without a check; an empty list hides the whole related section.
        val relatedMedia = response.data.related_media as List<BaseModel>
        if(relatedMedia.isEmpty()){
            hiddenListRelatedAudio()
        }else{
            adapterRelatedAudio.setDatas(relatedMedia)
        }
    }

    /**
     * Plays the audio through the player service, once, from where it was left last time
     * (mediaLocalModel); a file address is needed. The detail and the service's binding may come
     * in either order.
     */
    private fun play(media: MediaModel) {
        // Returns quietly until the service is bound; onPlayerServiceConnected retries then.
        val service = playerService ?: return
        if (played) return
        // Marked as played before the file URL check, so a media item with no URL is never
        // retried.
        played = true
        service.play(ASong(media.id.toString(), media.mediaTitle, media.mediaFileUrl ?: return))
        service.subscribeToSongPlayerUpdates()
        // Seeks only if the saved row has already loaded; a row that arrives later does not move
        // playback.
        mediaLocalModel?.let { service.seekTo(it.mediaCurrentProgressPlay) }
    }

    /**
     * Covers the case where the detail arrived before the service was bound.
     */
    override fun onPlayerServiceConnected() {
        if (::mediaModel.isInitialized) play(mediaModel)
    }

    /** Keeps where the audio was left (on pause, stop or its end), for the next time it opens. */
    override fun saveDuration(uid: String, duration: Long, currentPosition: Long, state: Int) {
        // Stores the id, position and duration, with 0 in the third field; the state argument is
        // not kept.
        mediaLocalViewModel.insert(MediaTable(uid, currentPosition, 0, duration))
    }

    /**
     * The all-comments button stays hidden in both branches; only the list itself toggles.
     */
    private fun hiddenListComment(hide: Boolean){
        if(hide){
            binding.rvComment.visibility = View.GONE
            binding.btnAllComment.visibility = View.GONE
        }else{
            binding.rvComment.visibility = View.VISIBLE
            binding.btnAllComment.visibility = View.GONE
        }
    }

    private fun hiddenMakeComment(hide: Boolean){
        if(hide){
            binding.llClickComment.visibility = View.GONE
            binding.vClickComment.visibility = View.GONE
        }else{
            binding.llClickComment.visibility = View.VISIBLE
            binding.vClickComment.visibility = View.VISIBLE
        }
    }

    private fun hiddenListRelatedAudio(){
        binding.llRelatedAudio.visibility = View.GONE
    }

    //Action OnClick
    override fun onClick(position: Int, type: Int) {
        // Only comment clicks index into the comment list
        val comment by lazy { adapterComment.listData[position] as Comment }
        when(type){
            1 -> {
                startActivity(Intent(this, ProfileAct::class.java)
                    .putExtra("user_id", comment.sender?.id))
            }

            -1 -> {
                // Opening a related item starts a new copy of this screen with "media_id" (so its
                // saved progress loads) and closes this one.
                val audio = adapterRelatedAudio.listData[position] as MediaModel
                val intent = Intent(this, AudioDetailStreamAct::class.java)
                    .putExtra("media_id", audio.id)
                startActivity(intent)
                finish()
            }

            5 -> {
                dialogComment(true, comment.comment, comment)
            }

            6 -> {
                callConfirmDialog(comment.sender?.name.toString(), position, comment.id.toString())
            }

            7 -> {
                val intent = Intent(this, DetailCommentAct::class.java)
                    .putExtra("media_id", mediaId)
                    .putExtra("comment", adapterComment.listData[position] as Comment)
                startActivity(intent)
            }

            4 -> {
                // An already reported comment only gets a notice; otherwise a report popup opens.
                if(comment.hasReport == true){
                    toast(this, getString(R.string.label_you_have_reported))
                }else{
                    showOptionMenu(position)
                }
            }
        }
    }

    /**
     * On confirm, the row is removed locally before the delete request (code 4) is sent, and the
     * write row is shown again.
     */
    private fun callConfirmDialog(name: String,position: Int, commentID: String){
        bottomSheetConfirm =
            BottomSheetConfirm.newInstance(
                getString(R.string.label_delete_comment),
                getString(R.string.label_delete_comment_confirm)+" "+name,
                getString(R.string.label_delete),
                getString(R.string.label_cancel)
            )
        bottomSheetConfirm?.listener = object : BottomSheetConfirm.OnClickListener{
            override fun onYes() {
                adapterComment.deleteItem(position)
                hiddenMakeComment(false)
                // The count now comes from the local list size, not the server total; for example,
                // 12 items minus one deleted gives "11 ".
                binding.tvComment.text = adapterComment.listData.size.toString()+" "+getString(R.string.label_comment)
                viewModelComment.deleteComment(4, commentID)
                bottomSheetConfirm?.dismiss()
                bottomSheetConfirm = null
            }

            override fun onCancel() {
                bottomSheetConfirm?.dismiss()
                bottomSheetConfirm = null
            }
        }
        bottomSheetConfirm?.apply {
            show(supportFragmentManager, this.tag)
        }
    }

    private fun showOptionMenu(position: Int){
        // Anchors the popup on the flag icon of the clicked row, whose view holder is taken as
        // non-null.
        val view: View = binding.rvComment.findViewHolderForLayoutPosition(position)!!.itemView.findViewById(R.id.iv_flag)
        setPopupMenu(this, view, R.menu.menu_report) {
            if(it.itemId == R.id.menu_report) {
                callChoiceDialog(position)
            }
        }
    }

    private fun callChoiceDialog(position: Int){
        bottomSheetWithChoice = BottomSheetWithChoiceCustom.newInstance(
            getString(R.string.label_report_comment),
            getString(R.string.label_report_comment_sub),
            getString(R.string.label_report_comment_desc),
            resources.getString(R.string.report_reason_review_1),
            resources.getString(R.string.report_reason_review_2),
            resources.getString(R.string.report_reason_review_3),
            resources.getString(R.string.report_reason_review_4),
            getString(R.string.label_report),
            getString(R.string.label_cancel),
            5
        )
        // Choices 1 to 4 map to the four reason strings; any other value sends nothing but still
        // marks the comment.
        bottomSheetWithChoice?.listener = object : BottomSheetWithChoiceCustom.OnClickListener {
            override fun onYes(data: Int, type: Int) {
                val selectedReview = adapterComment.listData[position] as Comment
                // The comment is flagged locally before the request, so the next flag click shows
                // the already-reported notice.
                selectedReview.hasReport = true
                adapterComment.notifyDataSetChanged()
                when(data){
                    1 -> reportComment(selectedReview.id.toString(), resources.getString(R.string.report_reason_review_1))
                    2 -> reportComment(selectedReview.id.toString(), resources.getString(R.string.report_reason_review_2))
                    3 -> reportComment(selectedReview.id.toString(), resources.getString(R.string.report_reason_review_3))
                    4 -> reportComment(selectedReview.id.toString(), resources.getString(R.string.report_reason_review_4))
                }
                bottomSheetWithChoice?.dismiss()
                bottomSheetWithChoice = null
            }

            override fun onCancel() {
                bottomSheetWithChoice?.dismiss()
                bottomSheetWithChoice = null
            }
        }
        bottomSheetWithChoice?.apply {
            show(supportFragmentManager, this.tag)
        }
    }

    /**
     * Sends the comment id and the reason text with code 6; the answer shows a snackbar.
     */
    private fun reportComment(commentID: String, reason: String) {
        val jsonBody = JsonObject()
        jsonBody.addProperty("comment_id", commentID)
        jsonBody.addProperty("reason", reason)
        viewModelComment.reportComment(6, jsonBody)
    }

    /**
     * The base back handling runs first. Screens opened from a link or a notification then also
     * start the landing page with load_type 122.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(!fromActionView && !fromNotification){
            finish()
        }else{
            startActivity(Intent(this, LandingPageAct::class.java)
                .putExtra("load_type", 122))
            finish()
        }
    }

    companion object

}
