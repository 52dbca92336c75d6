/*
 * Shows the users around one book in a paged list. The request comes from "load_from": the queue
 * list for 7, the borrower list with "history" for 5, and the list with "active" for anything
 * else. load() records the requested start and calls BookViewModel, and the shared response
 * LiveData then drives the spinner (-1), errors (0) and pages (1). offset and total are the paging
 * state: a page requested at offset 0 replaces the list, later pages are appended, and load more
 * asks again only while offset is below total.
 */
package mam.reader.ilibrary.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookReviewListBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemTrainingParticipantBinding
import mam.reader.ismspohuwato.R

/**
 * The users around one book (extra "book_id"), by "load_from": 5 everyone who has read it, 6 its
 * readers now, 7 its queue. A page at a time, with pull to refresh.
 */
class BookBorrowersAct : BaseBindingActivity() {

    private val binding: ActivityBookReviewListBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: BookViewModel by viewModels()
    private val adapter = UserAdapter()
    /**
     * 6 is the fallback when the extra is missing; every value other than 5 and 7 takes the same
     * path.
     */
    private var loadFrom = 6
    private var bookId: String? = null
    private val limit = 20
    /**
     * load() sets this to the requested start, and each arriving page adds its size, so it equals
     * the number of rows shown.
     */
    private var offset = 0
    /**
     * Stays 0 until the first page arrives, which keeps load more from firing early.
     */
    private var total = 0

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        loadFrom = intent.getIntExtra("load_from", 6)
        bookId = intent.getStringExtra("book_id")
        val title = when (loadFrom) {
            5 -> R.string.label_read_by
            7 -> R.string.shelf_queue
            else -> R.string.label_readers
        }
        setupToolbar(R.id.toolbar, true, getString(title), R.color.white, 4f)
        binding.incRvBookReview.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incRvBookReview.rvContent.adapter = adapter
        // A refresh restarts at 0, so the next page replaces the list instead of being appended.
        binding.incRvBookReview.swipeRv.setOnRefreshListener { load(0) }
        adapter.addSupportLoadMore(binding.incRvBookReview.rvContent, 1) {
            // For example, with total 45 and pages of 20, offset goes 20, then 40, then one more
            // request brings it to 45, after which the check fails and no further request is made.
            if (offset < total) {
                // The footer goes on before the request, so the observer must call setLoaded when
                // the page or the error comes back.
                adapter.setLoading()
                load(offset)
            }
        }
        viewModel.response.observe(this) {
            when (it.code) {
                -1 -> binding.incRvBookReview.swipeRv.isRefreshing = it.response as Boolean && offset == 0
                0 -> {
                    // as? gives null when the error payload is not a String, so the toast then has
                    // no text.
                    toast(it.response as? String)
                    // Only a failed later page has a footer that needs removing.
                    if (offset != 0) adapter.setLoaded()
                }
                1 -> {
                    val page = it.response as UserFollowListModel
                    // Without meta the page size counts as the total; for example 20 rows and no
                    // meta set total to 20, offset reaches 20, and load more stops.
                    total = page.meta?.total ?: page.data.size
                    if (offset == 0) adapter.setDatas(page.data) else {
                        adapter.setLoaded()
                        adapter.addData(page.data)
                    }
                    offset += page.data.size
                }
            }
        }
        load(0)
    }

    private fun load(from: Int) {
        // Set before the request so the observer's offset == 0 checks can tell a first page from a
        // later one.
        offset = from
        when (loadFrom) {
            // All three requests use code 1, the single code the observer treats as a page.
            7 -> viewModel.getBookQueueList(1, bookId, limit, from)
            5 -> viewModel.getBorrowerList(1, bookId, "history", limit, from)
            else -> viewModel.getBorrowerList(1, bookId, "active", limit, from)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /** The users: avatar and name. */
    class UserAdapter : BaseRecyclerAdapter() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == VIEW_TYPE_LOAD_MORE) {
                Holder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
            } else {
                UserHolder(ItemTrainingParticipantBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is UserHolder) {
                // Every row other than the load-more footer is read as ProfileModel.Data.
                val user = getData()[position] as ProfileModel.Data
                holder.binding.tvName.text = user.name
                loadAvatar(user.avatarUrl, holder.binding.ivAvatar, user.name)
            }
        }

        class UserHolder(val binding: ItemTrainingParticipantBinding) : RecyclerView.ViewHolder(binding.root)

        class Holder(view: View) : RecyclerView.ViewHolder(view)
    }
}
