/*
 * Fetches one review by "rating_id" through BookViewModel and draws it when the answer arrives.
 * The last loaded review is kept in a field so the edit button can pass it on. The button shows
 * only when the "user_id" extra matches the stored user id. A RESULT_OK from the edit screen sets
 * this screen's own result and fetches the review again, so the same observer redraws it.
 */
package mam.reader.ilibrary.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.DetailRatingAndReviewModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookDetailReviewListBinding
import mam.reader.ilibrary.shelf.more.DetailReviewAct
import mam.reader.ismspohuwato.R

/**
 * One review of a book ("rating_id", of the book "book_detail"): its writer, rating and comment.
 * The signed-in user may edit their own review (DetailReviewAct, action 8); after an edit this
 * screen answers RESULT_OK so that the list reloads.
 */
class BookDetailReviewListAct : BaseBindingActivity() {

    private val binding: ActivityBookDetailReviewListBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: BookViewModel by viewModels()
    private var bookDetail: BookDetailModel? = null
    private var ratingId: String? = null
    /**
     * Null until the first answer arrives; a tap on edit before then sends a null "review_detail".
     */
    private var review: DetailRatingAndReviewModel.Data? = null

    /**
     * The launcher is registered while the activity is being constructed, because the Activity
     * Result API requires registration before the activity is started.
     */
    private val editReview = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // Setting the result now, not at finish, keeps RESULT_OK even if the user then leaves
            // with back.
            setResult(Activity.RESULT_OK)
            viewModel.getReviewRatingDetail(1, ratingId)
        }
    }

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = R.color.mocoColorPrimary

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_detail_review), R.color.white, 4f)
        bookDetail = intent.getSerializableExtra("book_detail") as BookDetailModel?
        ratingId = intent.getStringExtra("rating_id")
        // Compares the writer's id passed in the extra with the signed-in user's id stored in
        // preferences.
        val own = intent.getStringExtra("user_id") == PreferenceManager.getInstance().getString("user_id", "")
        binding.btnEditReview.visibility = if (own) View.VISIBLE else View.GONE
        binding.btnEditReview.setOnClickListener {
            editReview.launch(
                Intent(this, DetailReviewAct::class.java)
                    .putExtra("book", bookDetail)
                    .putExtra("action", 8)
                    .putExtra("review_detail", review)
            )
        }
        viewModel.reviewRatingResponse.observe(this) {
            when (it.code) {
                // A code-1 answer whose data is null leaves the previously shown review in place.
                1 -> (it.response as DetailRatingAndReviewModel).data?.let { data -> showReview(data) }
                // Any error shows the same fixed message, whatever the answer carried.
                0 -> toast(this, getString(R.string.message_network_problem_occurred))
            }
        }
        viewModel.getReviewRatingDetail(1, ratingId)
    }

    private fun showReview(data: DetailRatingAndReviewModel.Data) {
        review = data
        binding.tvNameDetailReview.text = data.sender.name
        loadAvatar(data.sender.avatarUrl, binding.ivAvatarDetailReview, data.sender.name)
        // A missing rating is shown as zero stars.
        binding.rbRatingDetailReview.rating = (data.ratingLevel ?: 0).toFloat()
        binding.tvCommentDetailReview.text = data.ratingComment
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
