/*
 * Shows the book, video or audio item being recommended along with its chosen recipients, then
 * sends the user's message as a recommendation through RecommendationViewModel. setupUI reads the
 * intent extras and fills the views first, then subscribes to the view model's response and
 * finally wires the send triggers. The content type chosen at the start decides which card is
 * shown, which feed and object type go into the request, and which label the success dialog uses.
 * Recipient names and the JSON target array are built once in setContent and reused on every send;
 * a success response shows a dialog that closes the activity.
 */
package mam.reader.ilibrary.recommendation

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import mam.reader.ilibrary.databinding.ActivityBookAddMessageRecommendationBinding
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.recommendation.viewmodel.RecommendationViewModel
import mam.reader.ismspohuwato.R

class ContentAddMessageRecommendationAct : BaseBindingActivity() {
    /**
     * In setContent, 1 is a book, 2 a video and 3 audio; sendRecommendations and dialogSuccess
     * treat any value other than 1 or 3 as video.
     */
    private var contentType: Int = 0
    /**
     * Set only when the "book" extra is present, yet read whenever contentType is 1, so callers
     * must pass both together.
     */
    private lateinit var book: BookModel
    /**
     * Must be supplied through the "media_model" extra whenever contentType is 2 or 3, since
     * setContent reads it for those types.
     */
    private lateinit var mediaModel : MediaModel
    private var recipients: ArrayList<ProfileModel.Data> = arrayListOf()
    private var receiver = ""
    private var userIds  = arrayListOf<String>()
    /**
     * Holds one {id, name} object per recipient and is sent unchanged as recommendation_target on
     * every send.
     */
    private val user = JsonArray()
    /**
     * Recipient names joined by ", ", kept for the success dialog text.
     */
    private lateinit var mRecipient : String
    private val viewModel: RecommendationViewModel by viewModels()

    private val binding: ActivityBookAddMessageRecommendationBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout() = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.title_add_message), R.color.white, 4F)
        // Must run before the other steps, because it fills the fields they read and also calls
        // setContent.
        initExtras()
        getResponse()
        initOnClick()
    }

    override fun statusBarColor(): Int {
        return 0
    }

    private fun initExtras(){
        if (intent != null) {
            if (intent.hasExtra("content_type")) contentType = intent.getIntExtra("content_type", 0)
            if (intent.hasExtra("book")) {
                book = intent.getSerializableExtra("book") as BookModel
            }
            if (intent.hasExtra("media_model")){
                mediaModel = intent.getSerializableExtra("media_model") as MediaModel
            }
            if (intent.hasExtra("recipient")){
                // filterIsInstanceTo copies only the ProfileModel.Data elements, so the raw list
                // needs no unchecked cast and any other element types are dropped.
                recipients = (intent.getSerializableExtra("recipient") as ArrayList<*>)
                    .filterIsInstanceTo(ArrayList<ProfileModel.Data>())
            }
        }
        setContent()
    }

    private fun initOnClick(){
        binding.btnNextAddMessageRecommendation.setOnClickListener {
            sendRecommendations()
        }
        binding.etSearchAddMessageRecommendation.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO && binding.btnNextAddMessageRecommendation.visibility == View.VISIBLE){
                sendRecommendations()
            }
            false
        }
    }

    private fun setContent(){
        when(contentType){
            1 -> {
                binding.vBookRecommendation.visibility = View.VISIBLE
                binding.tvTitleAddMessageRecommendation.text = book.bookTitle
                binding.tvAuthorAddMessageRecommendation.text = book.bookAuthor
                if (book.avgRating != null){
                    binding.rbRatingAddMessageRecommendation.rating = book.avgRating!!
                    binding.tvRatingAddMessageRecommendation.text = book.avgRating!!.toString()
                }else{
                    binding.rbRatingAddMessageRecommendation.rating = 0F
                    binding.tvRatingAddMessageRecommendation.text = getString(R.string.label_default_rating)
                }
                book.coverUrl.loadImage(binding.ivAddMessageRecommendation, R.drawable.ic_moco_placeholder_book)
            }
            2 -> {
                binding.vVideoRecommendation.visibility = View.VISIBLE
                binding.tvTitleVideoRecommendation.text = mediaModel.mediaTitle
                mediaModel.mediaThumbnailUrl.loadImage(binding.ivAddMessageVideoRecommendation, R.drawable.ic_moco_placeholder_video)
            }
            3 -> {
                binding.vAudioRecommendation.visibility = View.VISIBLE
                binding.tvTitleAudioRecommendation.text = mediaModel.mediaTitle
                mediaModel.mediaThumbnailUrl.loadImage(binding.ivAddMessageAudioRecommendation, R.drawable.ic_moco_placeholder_audio)
            }
        }
        // For recipients A and B, receiver becomes ", A, B" and substring(2) yields "A, B"; with
        // no recipients, receiver stays empty and substring(2, 0) throws, so at least one
        // recipient is required. Each id must be non-null because of the !!.
        for (data in recipients){
            receiver += ", ${data.name}"
            userIds.add(data.id!!)
            val json = JsonObject()
            json.addProperty("id", data.id)
            json.addProperty("name", data.name)
            user.add(json)
        }
        // skip the leading ", " separator
        binding.tvUserAddMessageRecommendationList.text = receiver.substring(2, receiver.length)
        mRecipient = receiver.substring(2, receiver.length)
    }

    private fun sendRecommendations(){
        val json = JsonObject()
        // Falls back to an empty string when no user_id is stored.
        json.addProperty("user_id", PreferenceManager.getInstance().getString("user_id", ""))

        when(contentType){
            1 ->{
                json.addProperty("feed_type", "BOOK_RECOMMENDATION")
                // Uses bookId when present, otherwise the model's id.
                json.addProperty("object_id", book.bookId ?: book.id)
                json.addProperty("object_type", "BOOK")
            }
            3 ->{
                json.addProperty("feed_type", "AUDIO_RECOMMENDATION")
                json.addProperty("object_id", mediaModel.id.toString())
                json.addProperty("object_type", "MULTIMEDIA")
            }
            else ->{
                json.addProperty("feed_type", "VIDEO_RECOMMENDATION")
                json.addProperty("object_id", mediaModel.id.toString())
                json.addProperty("object_type", "MULTIMEDIA")
            }
        }
        json.addProperty("organization_id", PreferenceManager.getInstance().getString("school_id", ""))
        json.addProperty("feed_message", binding.etSearchAddMessageRecommendation.text.toString())
        json.add("recommendation_target", user)
        viewModel.sendContentForRecommendations(1, json)
    }

    private fun getResponse(){
        viewModel.response.observe(this){
            // The response code selects the payload type: -1 carries a Boolean loading flag, 0 an
            // error string and 1 marks success.
            when(it.code){
                -1 ->{
                    // true swaps the send button for the spinner and false swaps it back, which is
                    // also what the GO-key check relies on.
                    if (it.response as Boolean) {
                        log("loading", "show")
                        binding.btnNextAddMessageRecommendation.visibility = View.GONE
                        binding.spinKitLoading.visibility = View.VISIBLE
                    } else {
                        log("loading", "hidden")
                        binding.btnNextAddMessageRecommendation.visibility = View.VISIBLE
                        binding.spinKitLoading.visibility = View.GONE
                    }
                }
                // Errors are only logged and nothing changes in the UI, so the send button remains
                // available for a retry.
                0 -> log("Err", it.response as String)
                1 -> {
                    sendNotify("BOOK_RECOMMENDATION", true)
                    dialogSuccess()
                }
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            // The toolbar's home arrow behaves like the back button, and the item is still passed
            // to the superclass.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chooses the type label and title the same way sendRecommendations does, with 1 for a book, 3
     * for audio and anything else for video. The title must be non-null because of the !!.
     */
    private fun dialogSuccess() {
        val type : String
        val name : String
        when(contentType){
            1 ->{
                type = getString(R.string.label_book)
                name = book.bookTitle!!
            }
            3 ->{
                type = getString(R.string.label_audio)
                name = mediaModel.mediaTitle!!
            }
            else -> {
                type = getString(R.string.label_video)
                name = mediaModel.mediaTitle!!
            }
        }
        val messageSent = getString(R.string.sent_success)
        // The format arguments are supplied in order as type, title and then the joined recipient
        // names.
        val messageSentDesc = getString(R.string.sent_succes_recommendation_desc, type, name, mRecipient)
        val messageSentButton = getString(R.string.label_close)
        val dialog = BottomSheetInfo.newInstance(messageSent, messageSentDesc, messageSentButton)
        // Because the sheet cannot be cancelled, tapping outside it or pressing back does not
        // close it, so the user must press the close button. onCancel then dismisses the sheet and
        // finishes the activity.
        dialog.isCancelable = false
        dialog.listener = object : BottomSheetInfo.OnClickListener {
            override fun onCancel() {
                dialog.dismiss()
                finish()

            }
        }
        dialog.show(supportFragmentManager, dialog.tag)
    }

    companion object
}
