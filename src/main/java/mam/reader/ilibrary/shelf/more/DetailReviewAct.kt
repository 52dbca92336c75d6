/*
 * Lets the user give a book a star rating and a written review, then sends it to the server
 * through BookViewModel, either as a new rating or as an edit of an existing one. setupUI runs a
 * fixed sequence: it reads the intent extras, fills in the cover, title and author, links the
 * rating bar and review field to the Save button, attaches click handlers, observes
 * updateReviewResponse, and for actions 7 and 8 fills in the review the current user already
 * wrote. The integer action extra decides the request body, whether Save adds or edits, and which
 * response code closes the screen. bookId and ratingId are filled in during this setup and read
 * when Save builds the JSON.
 */
package mam.reader.ilibrary.shelf.more

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.DetailRatingAndReviewModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.ReviewRatingResponseModel
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxRatingBar
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityDetailReviewBinding
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody
import org.json.JSONObject

class DetailReviewAct : BaseBindingActivity() {

    private val binding by viewBinding<ActivityDetailReviewBinding>(CreateMethod.INFLATE)
    private val viewModel by viewModels<BookViewModel>()
    private var bookDetail: BookDetailModel? = null
    private var bookModel: BookModel? = null
    /**
     * Stays empty unless setContent takes the bookModel branch or getContent finds the user's own
     * review; getParameter sends it only for actions 7, 3 and 8.
     */
    private var ratingId: String = ""
    private var bookId: String = ""
    /**
     * Stays 0 when the extra is missing; getParameter then returns an empty object, and a success
     * response can never match because code 0 is handled first as an error.
     */
    private var action: Int = 0
    /**
     * Assigned only when the matching extra exists, yet getContent reads it for action 7 (and the
     * next field for action 8), so those actions need the extra or the read throws.
     */
    private lateinit var ratingReviewModel: RatingReviewModel
    private lateinit var detailRatingAndReviewModel: DetailRatingAndReviewModel.Data

    private var comment: String = ""
    private var rating: Float = 0f

    override fun setLayout(): View = binding.root

    /**
     * The order matters: extras must be read before setContent and getContent use them, and
     * setReactive runs before getContent so that the prefilled text and rating still reach the
     * Save button state.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_make_review), R.color.white, 4f)
        initExtras()
        setContent()
        setReactive()
        initOnClick()
        getResponse()
        getContent()
    }

    private fun initExtras() {
        if (intent != null && intent.hasExtra("book")) {
            // The hard cast throws if the extra holds a different type.
            bookDetail = intent.getSerializableExtra("book") as BookDetailModel
        }
        if (intent != null && intent.hasExtra("bookModel")) {
            bookModel = intent.getSerializableExtra("bookModel") as BookModel
        }
        if (intent != null && intent.hasExtra("action")) {
            action = intent.getIntExtra("action", 0)
        }

        if (intent != null && intent.hasExtra("review")) {
            ratingReviewModel =
                intent.getSerializableExtra("review") as RatingReviewModel
        }

        if (intent != null && intent.hasExtra("review_detail")) {
            detailRatingAndReviewModel =
                intent.getSerializableExtra("review_detail") as DetailRatingAndReviewModel.Data
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initOnClick() {
        binding.btnSave.setOnClickListener {
            // Actions 6 and 2 add a new rating; all others edit an existing one
            if (action == 6 || action == 2) {
                // The rating is checked again here, so an add request is never sent with zero
                // stars.
                if (binding.acrbRate.rating > 0) {
                    viewModel.addReviewRatingBook(action, getParameter())
                } else {
                    toast(this, getString(R.string.label_has_not_give_rating))
                }
            } else {
                viewModel.editReviewRatingBook(action, getParameter())
            }
        }
        binding.btnCancel.setOnClickListener { finish() }
    }

    private fun changeRatingText(value: Float) {
        // Only the exact values 0 to 5 match; any other value leaves the previous description in
        // place.
        when (value) {
            0f -> {
                binding.tvRateDescription.text = getString(R.string.label_add_rating)
            }

            1f -> {
                binding.tvRateDescription.text = getString(R.string.label_rating_1_desc)
            }

            2f -> {
                binding.tvRateDescription.text = getString(R.string.label_rating_2_desc)
            }

            3f -> {
                binding.tvRateDescription.text = getString(R.string.label_rating_3_desc)
            }

            4f -> {
                binding.tvRateDescription.text = getString(R.string.label_rating_4_desc)
            }

            5f -> {
                binding.tvRateDescription.text = getString(R.string.label_rating_5_desc)
            }
        }
    }

    /**
     * Adding (6, 2) keys the body by book_id and editing (7, 3, 8) by rating_id. For example,
     * action 3 with ratingId "12", four stars and the text "Good" gives
     * {"rating_id":"12","rating_level":4.0,"rating_comment":"Good"}.
     */
    private fun getParameter(): JsonObject {


        return JsonObject().apply {
            when (action) {
                6, 2 -> {
                    addProperty("book_id", bookId)
                    addProperty("rating_level", binding.acrbRate.rating)
                    addProperty("rating_comment", binding.etReview.text.toString())
                }

                7, 3, 8 -> {
                    addProperty("rating_id", ratingId)
                    addProperty("rating_level", binding.acrbRate.rating)
                    addProperty("rating_comment", binding.etReview.text.toString())
                }
            }
        }
    }

    private fun setContent() {
        if (bookDetail != null) {
            loadImage(
                bookDetail?.data?.coverUrl,
                binding.ivCover,
                R.drawable.ic_moco_placeholder_book
            )
            bookId = bookDetail?.data?.id.toString()
            binding.tvTitle.text = bookDetail?.data?.bookTitle
            binding.tvAuthor.text = bookDetail?.data?.bookAuthor
        } else {
            if (bookModel?.coverUrl.toString().isNotEmpty()) {
                loadImage(bookModel?.coverUrl, binding.ivCover, R.drawable.ic_moco_placeholder_book)
            }
            bookId = bookModel?.id.toString()
            ratingId = bookModel?.ratingId.toString()
            binding.tvTitle.text = bookModel?.bookTitle
            binding.tvAuthor.text = bookModel?.bookAuthor
            binding.etReview.setText(bookModel?.ratingComment)
            // A missing rating level becomes 0, which shows the prompt to add a rating.
            binding.acrbRate.rating = bookModel?.ratingLevel?.toFloat() ?: 0f
        }
    }

    @SuppressLint("CheckResult")
    private fun setReactive() {
        // RxBinding emits each view's current value on subscribe, so combineLatest decides the
        // Save state at once; after that Save is enabled only while the rating is non-zero and the
        // review is non-empty.
        Observable.combineLatest(
            RxRatingBar.ratingChanges(binding.acrbRate).map {
                // This map also updates the rating description as a side effect on every rating
                // change.
                changeRatingText(it)
                it != 0f
            },
            RxTextView.textChanges(binding.etReview).map {
                it.isNotEmpty()
            }) { valid1, valid2 -> valid1 && valid2 }
            .subscribe { valid ->
                binding.btnSave.isEnabled = valid
                binding.btnSave.setBackgroundResource(if (valid) R.drawable.button_primary_default else R.drawable.button_primary_inactive)
            }
    }

    private fun getResponse() {
        // Code 0 means failure; a code equal to action means success; any other code is ignored.
        viewModel.updateReviewResponse.observe(this) { response ->
            when (response.code) {
                0 -> {
                    val body = response.response
                    if (body is ResponseBody) {
                        // Reading the body consumes the stream, and use closes the reader
                        // afterwards.
                        val jsonString = body.byteStream().bufferedReader().use { it.readText() }
                        try {
                            val jsonObject = JSONObject(jsonString)
                            // If there is no error.message object, the JSONException falls to the
                            // catch and shows the generic network message.
                            val errorObject = jsonObject.getJSONObject("error")
                            val errorMessage = errorObject.getString("message")
                            toast(this, errorMessage)

                        } catch (e: java.lang.Exception) {
                            val error = e.message.toString()
                            log(this::class.java.simpleName, error)
                            toast(
                                this, getString(R.string.message_network_problem_occurred)
                            )
                        }
                    } else {
                        val errorString = response.response as String?

                        log(this::class.java.simpleName, errorString)
                        toast(
                            this, getString(R.string.message_network_problem_occurred)
                        )
                    }
                }

                // Matching on action ensures that only the response for this screen's request
                // closes it.
                action -> {
                    val data = response.response as ReviewRatingResponseModel
                    toast(this, data.data?.message.toString())
                    // RESULT_OK tells the calling screen that the review was saved.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            }
        }
    }

    override fun statusBarColor(): Int = Color.TRANSPARENT

    private fun getContent() {

        // The stored user id is compared with each review's sender to find the review the user
        // already wrote.
        val pref =
            PreferenceManager.getInstance().getString("user_id", "")

        // Every review is scanned, so if several belong to the user, the last one wins; if none
        // do, the fields keep what setContent set.
        if (action == 7) {
            val length = ratingReviewModel.data.size
            for (i in 0 until length) {
                if (i < ratingReviewModel.data.size) {
                    if (ratingReviewModel.data[i].sender.id == pref) {
                        binding.etReview.setText(ratingReviewModel.data[i].ratingComment)
                        binding.acrbRate.rating = ratingReviewModel.data[i].ratingLevel
                        comment = ratingReviewModel.data[i].ratingComment
                        rating = ratingReviewModel.data[i].ratingLevel
                        ratingId = ratingReviewModel.data[i].id

                    }
                }

            }
        }
        if (action == 8) {
            // A single review is given here, and it fills the form only when the current user
            // wrote it.
            if (detailRatingAndReviewModel.sender.id == pref) {
                binding.etReview.setText(detailRatingAndReviewModel.ratingComment)
                // A null rating level is treated as 0 stars.
                binding.acrbRate.rating = (detailRatingAndReviewModel.ratingLevel ?: 0).toFloat()
                comment = detailRatingAndReviewModel.ratingComment.toString()
                rating = (detailRatingAndReviewModel.ratingLevel ?: 0).toFloat()
                ratingId = detailRatingAndReviewModel.id

            }

        }


    }

}
