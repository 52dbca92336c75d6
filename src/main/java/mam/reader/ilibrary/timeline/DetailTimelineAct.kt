/*
 * Shows one timeline post from the "feed" extra with its comments, and posts new comments. setupUI
 * fills the header, observes the view model's single response and asks for comments under code 1.
 * sendComment posts under code 2, and a code 2 answer clears the field and reloads with code 1, so
 * the list refreshes after each post. Code 0 is request's failure and can come from either call.
 */
package mam.reader.ilibrary.timeline

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.JsonObject
import com.zalvivio.core.utils.convertTimeAgoTimeline
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.CommentModelNew
import com.zalvivio.ilibrarycore.model.TimelineModel
import mam.reader.ilibrary.databinding.ActivityDetailTimelineBinding
import mam.reader.ilibrary.timeline.viewmodel.TimeLineViewModel
import mam.reader.ismspohuwato.R

/**
 * A timeline post in full ("feed", a TimelineModel.Data): its sender, what it is about, its text
 * and likes, and its comments, where the user adds one.
 */
class DetailTimelineAct : BaseBindingActivity() {

    private val binding: ActivityDetailTimelineBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: TimeLineViewModel by viewModels()
    private lateinit var feed: TimelineModel.Data

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing, so the screen must be started with a post.
        feed = intent.getSerializableExtra("feed") as TimelineModel.Data
        setupToolbar(R.id.toolbar, true, getString(R.string.label_post_detail), R.color.colorText, 0f)
        binding.tvSender.text = feed.sender?.name ?: getString(R.string.label_no_name)
        binding.tvTime.text = feed.createdAt?.let { convertTimeAgoTimeline(it) }
        // The subject falls back from the book's title to the reviewed book's title, then to the
        // media title; with none of them the view shows nothing.
        binding.tvSubject.text = feed.book?.bookTitle ?: feed.review?.book?.bookTitle ?: feed.multimedia?.mediaTitle
        binding.tvContent.text = feed.post?.message ?: feed.review?.ratingComment ?: feed.message
        // A null like count shows as 0.
        binding.tvLikes.text = getString(R.string.label_like, (feed.totalLike ?: 0).toString())
        binding.btnSend.setOnClickListener { sendComment() }
        // Code -1, request's loading flag, matches no branch and is ignored.
        viewModel.response.observe(this) {
            when (it.code) {
                1 -> showComments(it.response as CommentModelNew)
                2 -> {
                    binding.etComment.setText("")
                    viewModel.getFeedsComments(1, feed.id)
                }
                0 -> toast(this, getString(R.string.label_comment_failed))
            }
        }
        viewModel.getFeedsComments(1, feed.id)
    }

    private fun sendComment() {
        // Blank or whitespace-only text marks the field with an error and sends nothing.
        val text = binding.etComment.text.toString().trim()
        if (text.isEmpty()) {
            binding.etComment.error = getString(R.string.message_data_is_empty)
            return
        }
        viewModel.addFeedsComment(2, JsonObject().apply {
            addProperty("object_id", feed.id)
            addProperty("comment", text)
        })
    }

    private fun showComments(model: CommentModelNew) {
        // Clearing first makes each reload replace the list instead of appending to it; null data
        // leaves it empty.
        binding.llComments.removeAllViews()
        model.data.orEmpty().forEach { comment ->
            binding.llComments.addView(TextView(this).apply {
                text = getString(R.string.label_comment_line, comment.sender?.name.orEmpty(), comment.comment.orEmpty())
                // setPadding takes pixels, so this gap does not scale with screen density.
                setPadding(0, 8, 0, 8)
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
