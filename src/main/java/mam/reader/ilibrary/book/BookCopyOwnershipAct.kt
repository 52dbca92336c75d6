/*
 * Shows the collections that own copies of one book, with the book id, an available-only switch
 * and a title choice read from the launching intent. It asks BookViewModel for pages of owner
 * collections and gets the results back only through the view model's response LiveData. The
 * observer fills BookOwnerCollectionAdapter and shows the empty view when needed. Paging state
 * (offset, limit) is kept here and moved forward as each page arrives. setupUI runs the steps in a
 * fixed order: the adapter is built in initExtras before the observer can touch it, and the first
 * request goes out last.
 */
package mam.reader.ilibrary.book

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookOwnerCollectionModel

import mam.reader.ilibrary.book.adapter.BookOwnerCollectionAdapter
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookCopyOwnershipBinding
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ismspohuwato.R

class BookCopyOwnershipAct : BaseBindingActivity(), OnClickListener {
    private lateinit var bookOwnerCollectionAdapter: BookOwnerCollectionAdapter

    private val binding: ActivityBookCopyOwnershipBinding by viewBinding(CreateMethod.INFLATE)
    private val bookViewModel: BookViewModel by viewModels()

    /**
     * Stays empty when the intent has no "book_id" extra, and that empty id is still sent with the
     * request.
     */
    private var bookId: String = ""

    // 110 = default source, 111 = available collection
    private var loadFrom: Int = 110
    /**
     * Offset of the next page to ask for. It is 0 before the first page, equals limit after it,
     * and grows by limit with each later page.
     */
    private var offset: Int = 0
    private var limit: Int = 10
    private var total: Int = 0
    /**
     * When true, the adapter is built with this flag and rows whose availableQty is 0 or less are
     * dropped on the client before display.
     */
    private var checkAvailableQty: Boolean = false

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        initSwipeRefresh()
        initExtras()
        getResponse()
        getBookOwnerCollection()
    }

    override fun statusBarColor(): Int = 0

    private fun initExtras() {
        if (intent != null && intent.hasExtra("book_id"))
            bookId = intent.getStringExtra("book_id").toString()
        if (intent != null && intent.hasExtra("available_qty"))
            checkAvailableQty = intent.getBooleanExtra("available_qty", false)
        if (intent != null && intent.hasExtra("load_from"))
            loadFrom = intent.getIntExtra("load_from", 110)
        // Only loadFrom 111 picks the available-collection title. Any other value, including the
        // default 110, picks the owner-collection title.
        val title = if (loadFrom == 111) getString(R.string.label_available_collection)
            else getString(R.string.label_owner_collection)
        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
        setupRecyclerView()
    }

    private fun getBookOwnerCollection() {
        // Nothing is returned here. The page of at most limit rows starting at offset comes back
        // through the observer set up in getResponse.
        bookViewModel.getBookOwnerCollection(1, bookId, limit, offset)
    }

    private fun initSwipeRefresh() {
        binding.incRvBookOwnerCollection.swipeRv.setOnRefreshListener { refresh() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Goes back to the first page and clears the list first, so the first-page branch of the
     * observer fills an empty adapter. offset must be reset before the fetch, or the request would
     * skip rows.
     */
    fun refresh() {
        offset = 0
        limit = 10
        bookOwnerCollectionAdapter.setDatas(emptyList())
        bookOwnerCollectionAdapter.notifyDataSetChanged()
        getBookOwnerCollection()
    }

    private fun setupRecyclerView() {
        bookOwnerCollectionAdapter = BookOwnerCollectionAdapter(checkAvailableQty)
        binding.incRvBookOwnerCollection.rvContent
            .apply {
                layoutManager = LinearLayoutManager(this@BookCopyOwnershipAct,
                    RecyclerView.VERTICAL, false)
                adapter = bookOwnerCollectionAdapter
            }
        bookOwnerCollectionAdapter.setOnClickListener(this)
    }

    private fun getResponse() {
        bookViewModel.response.observe(this) {
            when (it.code) {
                // progress
                -1 -> {
                    // The swipe spinner follows the progress flag only when the adapter is not
                    // loading more, so paging does not trigger the pull-to-refresh indicator.
                    if (!bookOwnerCollectionAdapter.loadMore) binding.incRvBookOwnerCollection.swipeRv.isRefreshing = (it.response as Boolean)
                }
                // first page loaded
                1 -> {
                    val data = it.response as BookOwnerCollectionModel
                    if (data.data.isNotEmpty()) {
                        binding.llEmpty.visibility = View.GONE
                        total = data.meta?.total!!
                        bookOwnerCollectionAdapter.loadMore(false)
                        bookOwnerCollectionAdapter.swipeRefresh(false)
                        // For example, a page of 10 rows where 3 have availableQty 0 shows 7 rows.
                        // If all 10 are dropped, the empty view appears even though the server
                        // sent rows.
                        val datum: List<BookOwnerCollectionModel.Data> = if (checkAvailableQty) data.data.filter { it.availableQty > 0 }
                            else data.data
                        if (datum.isNotEmpty()) {
                            bookOwnerCollectionAdapter.setDatas(datum)
                        } else {
                            binding.llEmpty.visibility = View.VISIBLE
                        }
                        // offset is set to limit (for example 10) even when every row was filtered
                        // out, so the next page starts after the rows already fetched.
                        offset = limit
                    } else {
                        binding.llEmpty.visibility = View.VISIBLE
                    }
                }
                // next page loaded
                2 -> {
                    val data = it.response as BookOwnerCollectionModel
                    // With limit 10, offset goes from 10 to 20 after the second page.
                    offset += limit
                    bookOwnerCollectionAdapter.setLoaded()
                    val datum: List<BookOwnerCollectionModel.Data> = if (checkAvailableQty) data.data.filter { it.availableQty > 0 }
                        else data.data
                    bookOwnerCollectionAdapter.addData(datum)
                }
                // error
                0 -> {
                    log("Err", it.response as String)
                    // The empty view appears only if nothing is listed yet, so an error while
                    // paging leaves the rows already shown in place.
                    if (bookOwnerCollectionAdapter.listData.isEmpty()) binding.llEmpty.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(position: Int, extra: Int) {
        if (position > -1) {
            val data = bookOwnerCollectionAdapter.listData[position] as BookOwnerCollectionModel.Data
            // A row with category "L" opens the e-library detail screen with the row's id. Any
            // other category opens the profile of the row's createdBy user.
            if (data.eLibraryCategory == "L") startActivity(Intent(this@BookCopyOwnershipAct, EPustakaDetailAct::class.java)
                .putExtra("epustaka_id", data.id))
            else startActivity(Intent(this@BookCopyOwnershipAct, ProfileAct::class.java)
                .putExtra("user_id", data.createdBy))
        }
    }

    companion object
}
