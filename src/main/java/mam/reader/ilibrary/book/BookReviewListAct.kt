/*
 * Shows a paged list of ratings and reviews for the book passed in the intent, fetched through
 * BookViewModel and shown by BookReviewAdapter. setupUI reads the book before the first request
 * and builds the adapter before the observer and load-more hook use it. The observer handles
 * loading state (code -1), a first page (1), an appended page (2) and errors (0), while limit,
 * offset and total drive paging. Tapping a review opens the sender's profile or the review detail
 * screen, and a RESULT_OK back from detail reloads from the first page.
 */
package mam.reader.ilibrary.book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import kotlinx.coroutines.Job
import mam.reader.ilibrary.book.adapter.BookReviewAdapter
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookReviewListBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ismspohuwato.R

class BookReviewListAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityBookReviewListBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Page size; offset counts the reviews already loaded, and total is the server's count that
     * stops load-more.
     */
    private var limit = 10
    private var offset = 0
    private var total = 0
    private val viewModel: BookViewModel by viewModels()
    private lateinit var bookDetailModel : BookDetailModel
    private lateinit var adapterReviewBook: BookReviewAdapter
    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_list_of_review), R.color.white, 4f)
        // Must run before getReviewList, which reads bookDetailModel; without extras the lateinit
        // field stays unset and that read throws.
        initExtras()
        initSwipeRefresh()
        // Creates the adapter that getResponse and loadMore both use, so it has to come before
        // them.
        setupRecyclerViewBookReview()
        getReviewList()
        getResponse()
        loadMore()
    }

    private fun initExtras() {
        if (intent != null && intent.extras != null) {
            bookDetailModel =
                    intent.getSerializableExtra("book_detail") as BookDetailModel
        }
    }

    /**
     * Passes 1 where getReviewListMore passes 2; getResponse treats results coded 1 as a fresh
     * page and 2 as an appended one.
     */
    private fun getReviewList(): Job {
        val id = bookDetailModel.data.id!!
        return viewModel.getReviewRatingBook(1, id, limit =  limit, offset =  offset)
    }

    private fun getReviewListMore(): Job {
        val id = bookDetailModel.data.id!!
        return viewModel.getReviewRatingBook(2, id, limit =  limit, offset =  offset)
    }

    private fun getResponse() {
        viewModel.reviewRatingResponse.observe(this) { response ->
            when (response.code) {
                -1 -> if (!adapterReviewBook.loadMore) {
                    // The swipe spinner follows loading state only when the adapter is not in
                    // load-more mode.
                    binding.incRvBookReview.swipeRv.isRefreshing = response.response as Boolean
                }
                1 -> {
                    val review = response.response as RatingReviewModel
                    // An empty first page leaves the list, total and offset unchanged.
                    if (review.data.isNotEmpty()) {
                        total = review.meta?.total!!
                        adapterReviewBook.loadMore(false)
                        adapterReviewBook.swipeRefresh(false)
                        adapterReviewBook.setDatas(review.data)
                        // After the first page offset equals limit, so with limit 10 the next
                        // request starts at offset 10.
                        offset = limit

                    }
                }
                0 -> {
                    toast(this,response.response as String)
                    // Clears the adapter's loading state so a later scroll can request again.
                    adapterReviewBook.setLoaded()
                }
                2 -> {
                    val review = response.response as RatingReviewModel
                    // Each appended page moves offset on by limit: 10 becomes 20, then 30.
                    offset += limit
                    adapterReviewBook.setLoaded()
                    adapterReviewBook.addData(review.data)
                }
            }
        }
    }

    private fun loadMore() {
        adapterReviewBook.addSupportLoadMore(binding.incRvBookReview.rvContent, 1) {
            // Stops once offset reaches total; with total 25, requests go out at offsets 10 and
            // 20, then none at 30.
            if (offset < total) {
                adapterReviewBook.setLoading()
                getReviewListMore()
            }
        }
    }

    private fun initSwipeRefresh() {
        with(binding.incRvBookReview) {
            swipeRv.setOnRefreshListener {
                refresh()
            }
        }
    }

    private fun setupRecyclerViewBookReview() {
        adapterReviewBook = BookReviewAdapter()
        binding.incRvBookReview.rvContent.apply {
            layoutManager = LinearLayoutManager(this@BookReviewListAct, RecyclerView.VERTICAL, false)
            adapter = adapterReviewBook
        }
        adapterReviewBook.setOnClickListener(this)
    }

    /**
     * Registered as a field initialiser so it exists before the activity starts; a RESULT_OK from
     * the review detail screen reloads the list.
     */
    private var startActivityForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ){ result ->
        if (result.resultCode == Activity.RESULT_OK){
            refresh()
        }
    }

    override fun onClick(model: Int, id: Int) {
        // model is the tapped position in the adapter's list, and id picks the action: 2 opens the
        // sender's profile, 1 the review detail.
        val data = adapterReviewBook.listData[model] as RatingReviewModel.Data
        if (id == 2){
            startActivity(
                Intent(this, ProfileAct::class.java)
                    .putExtra("user_id", data.sender.id)
            )
        }
        if (id == 1){
            startActivityForResult.launch(
                Intent(this, BookDetailReviewListAct::class.java)
                    .putExtra("book_detail",bookDetailModel)
                    .putExtra("rating_id",data.id)
                    .putExtra("user_id",data.sender.id)
            )
        }
    }

    override fun statusBarColor(): Int {
        return R.color.mocoColorPrimary
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home ) {
            // Up navigation finishes with RESULT_OK, the same result back navigation sets.
            setResult(Activity.RESULT_OK)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun refresh() {
        // Resetting offset to 0 requests the first page again, so paging restarts from the top.
        offset = 0
        getReviewList()
    }

    override fun onBackPressed() {
        // The result has to be set before the activity finishes, or it is not delivered
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        finish()
    }

    companion object {

    }
}
