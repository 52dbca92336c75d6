/*
 * Shows a shelf's reviewed books as a list that loads ten at a time and supports pull-to-refresh,
 * with requests going through ShelfViewModel. Each request passes a code, the limit and an offset.
 * getResponse handles the replies by code: it replaces the list, appends a page, toggles the
 * spinner or removes the loading row. The fields offset and total are shared by refresh, the
 * observer and the scroll callback, and they decide whether another page is fetched.
 */
package mam.reader.ilibrary.shelf.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.ShelfReviewModel
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.FragmentReviewBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.shelf.adapter.ShelfReviewAdapter
import mam.reader.ilibrary.shelf.more.DetailReviewAct
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel

class ReviewFragment : BaseBindingFragment(), OnClickListener {

    private val fragmentReviewBinding: FragmentReviewBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel by viewModels<ShelfViewModel>()
    private val listItems = arrayListOf<BookModel>()
    private lateinit var reviewAdapter: ShelfReviewAdapter
    private var limit = 10
    /**
     * Offset of the next page to request. Other classes can read it, but only this fragment
     * changes it.
     */
    var offset = 0
        private set
    /**
     * Taken from the reply's meta. It is null when meta is absent, and loadMore then treats it as
     * 0, so no further pages are requested.
     */
    var total: Int? = 0
        private set

    /**
     * Created as a property initializer so the launcher exists before the fragment reaches
     * CREATED, as AndroidX requires. Only the review screens opened for click types 2 and 3 go
     * through it.
     */
    private val startActivityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK){
            refresh()
        }
    }

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return fragmentReviewBinding.root
    }

    /**
     * The adapter is built first because getResponse and loadMore both use the lateinit
     * reviewAdapter, which would throw if it were still unset. The first request uses code 1, the
     * value getResponse handles as a fresh list.
     */
    override fun initView(v: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        initSwipeRefresh()
        getResponse()
        loadMore()
        offset = 0
        viewModel.shelfReviewBook(
            1,
            limit,
            offset
        )
    }

    override fun unbindFragment() {
    }

    private fun initSwipeRefresh() {
        fragmentReviewBinding.incRvReview.swipeRv.setOnRefreshListener { refresh() }
    }

    private fun isRefresh(isRefresh: Boolean) {
        fragmentReviewBinding.incRvReview.swipeRv.isRefreshing = isRefresh
    }

    /**
     * Called from the swipe listener and after RESULT_OK. It sends code 1, so the reply replaces
     * the list and sets offset back to limit.
     */
    fun refresh() {
        reviewAdapter.swipeRefresh(true)
        // Both lists are emptied so no stale rows stay shown while the first page reloads.
        listItems.clear()
        offset = 0
        reviewAdapter.getListData().clear()
        reviewAdapter.setDatas(emptyList())
        reviewAdapter.notifyDataSetChanged()
        viewModel.shelfReviewBook(
            1,
            limit,
            offset
        )
    }

    private fun initRecyclerView() {
        reviewAdapter =
            ShelfReviewAdapter()
        reviewAdapter.setOnClickListener(this)
        fragmentReviewBinding.incRvReview.rvContent.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = reviewAdapter
        }
    }

    /**
     * Type 1 opens the book detail without waiting for a result. Types 2 and 3 open the review
     * screen with that type as its action. Any other type does nothing.
     */
    override fun onClick(position: Int, type: Int) {
        when (type) {
            1 -> {
                val book = listItems[position]
                val intent = Intent(requireActivity(), BookDetailAct::class.java)
                intent.putExtra("book", book)
                startActivity(intent)

            }
            2 -> {
                val intent = Intent(requireActivity(), DetailReviewAct::class.java)
                intent.putExtra("bookModel", listItems[position])
                intent.putExtra("action", 2)
                startActivityForResult.launch(intent)
            }
            3 -> {
                val intent = Intent(requireActivity(), DetailReviewAct::class.java)
                intent.putExtra("bookModel", listItems[position])
                intent.putExtra("action", 3)
                startActivityForResult.launch(intent)
            }

        }
    }

    private fun getResponse() {
        viewModel.getResponse().observe(viewLifecycleOwner) {
            when (it.code) {
                // failed request: a next page's loading row is removed
                0 -> reviewAdapter.setLoaded()
                // loading
                -1 -> {
                    // The spinner follows the loading flag only when no next page is loading, so
                    // scrolling to the end does not show it.
                    if (!reviewAdapter.getLoadMore()) isRefresh(it.response as Boolean)
                }
                // first page loaded
                1 -> {
                    val data = it.response as ShelfReviewModel
                    total = data.meta?.total
                    listItems.clear()
                    listItems.addAll(data.data)
                    reviewAdapter.setDatas(listItems)

                    // An empty first page shows the empty-state view.
                    if (listItems.isEmpty()) {
                        fragmentReviewBinding.llEmpty.visibility = View.VISIBLE
                    } else {
                        fragmentReviewBinding.llEmpty.visibility = View.GONE
                    }

                    reviewAdapter.loadMore(false)
                    reviewAdapter.swipeRefresh(false)
                    // The first page covers offsets 0 to 9, so the next request starts at limit,
                    // which is 10.
                    offset = limit
                }
                // next page loaded
                4 -> {
                    val data = it.response as ShelfReviewModel
                    // With limit 10, the page fetched at offset 10 moves offset on to 20.
                    offset += limit
                    reviewAdapter.setLoaded()
                    reviewAdapter.addData(data.data as ArrayList<BookModel>)
                    // listItems must grow with the adapter so that click positions on the new rows
                    // still find their book.
                    listItems.addAll(data.data)
                }
            }
        }
    }

    private fun loadMore() {
        reviewAdapter.addSupportLoadMore(fragmentReviewBinding.incRvReview.rvContent, 1) {
            // Pages are requested until the offset reaches total. With total 25, offsets 10 and 20
            // are fetched and 30 stops.
            if (offset < (total ?: 0)) {
                reviewAdapter.setLoading()
                viewModel.shelfReviewBook(
                    4,
                    limit,
                    offset
                )
            }
        }
    }

    companion object
}
