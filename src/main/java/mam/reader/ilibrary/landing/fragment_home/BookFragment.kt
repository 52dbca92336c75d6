/*
 * Shows a paged list of book categories in a swipe-to-refresh RecyclerView and opens BookMoreAct
 * for the tapped category. initView wires the adapter, swipe refresh, the response observer, a
 * notification listener and the load-more trigger, while onResume sends the first request once.
 * Results come back through viewModel.response: the first-page branch fills the list and sets
 * offset to limit, and the next-page branch appends and moves offset forward. listItems, offset
 * and total are shared by the observer, the load-more callback and refresh.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookLandingModel

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Job

import mam.reader.ilibrary.book.BookMoreAct
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.FragmentBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.BookCategoryAdapter
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

class BookFragment : BaseBindingFragment(), OnClickListener {

    private val binding by viewBinding<FragmentBookBinding>(CreateMethod.INFLATE)

    private val viewModel: BookViewModel by viewModels { ViewModelFactory.getInstance() }
    /**
     * Holds the same rows as the adapter, in the same order, because onClick looks up the category
     * by adapter position here.
     */
    private var listItems = ArrayList<BookLandingModel.Data>()
    private val compositeDisposable = CompositeDisposable()
    private var limit = 5
    private var offset = 0
    private var total = 0
    /**
     * Guards onResume so the first page is requested only once; the first-page branch appends to
     * listItems, so a second request without refresh would duplicate rows.
     */
    private var firstLoad = true
    lateinit var adapter: BookCategoryAdapter

    companion object {
    }

    override fun bindFragment(
        inflater: LayoutInflater, container: ViewGroup?
    ): View {
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Must run first: adapter is lateinit and is used by initSwipeRefresh and loadMore.
        setupRecyclerView()
        initSwipeRefresh()
        getResponse()
        initNotify()
        loadMore()
    }

    override fun onResume() {
        if (firstLoad) {
            getBookList()
            firstLoad = false
        }
        super.onResume()
    }

    override fun unbindFragment() {
    }

    private fun setupRecyclerView() {
        adapter = BookCategoryAdapter(null)
        binding.lSwipeRecyclerView.rvContent.layoutManager =
            LinearLayoutManager(activity)
        binding.lSwipeRecyclerView.rvContent.adapter = adapter
        adapter.setOnClickListener(this)
    }


    private fun initSwipeRefresh() {
        binding.lSwipeRecyclerView.swipeRv.setOnRefreshListener {
            adapter.swipeRefresh(true)
            refresh()
        }
    }

    private fun getBookList(): Job {
        // Passes 1, the code handled by the first-page branch in getResponse; getBookListMore
        // passes 2 for the next-page branch.
        return viewModel.getBookLanding(1, limit, offset)
    }

    private fun getBookListMore(): Job {
        return viewModel.getBookLanding(2, limit, offset)
    }

    /**
     * Resets offset to 0 and empties both listItems and the adapter before requesting, so the
     * appending first-page branch starts from nothing; used by swipe refresh and the "AddRole"
     * notification.
     */
    fun refresh() {
        hideIsRefresh()
        offset = 0
        binding.shimmerBookLayout.isVisible = true
        listItems.clear()
        adapter.setDatas(listOf())
        getBookList()
    }

    private fun hideIsRefresh() {
        binding.lSwipeRecyclerView.swipeRv.isRefreshing = false
    }

    override fun onClick(pos: Int, data: Int) {
        val intent = Intent(activity, BookMoreAct::class.java)
        // pos must be a valid index into listItems, which holds only when the list and adapter
        // stay aligned.
        intent.putExtra("category_name", listItems[pos].category_name)
        intent.putExtra("category_id", listItems[pos].category_id)
        intent.putExtra("load_from", 0)
        startActivity(intent)
    }

    private fun getResponse() {
        viewModel.response.observe(viewLifecycleOwner) {
            // 1: first page, 2: next page
            when (it.code) {
                1 -> {

                    val response = it.response as BookLandingModel
                    if (response.data.isNotEmpty()) {
                        // total comes from the response meta and caps how far loadMore will page.
                        total = response.meta?.total!!
                        listItems.addAll(response.data as ArrayList<BookLandingModel.Data>)
                        adapter.swipeRefresh(false)
                        adapter.setDatas(listItems)
                        adapter.loadMore(false)
                        // Assigned rather than added, so after a refresh from offset 0 with limit
                        // 5 the next page starts at 5.
                        offset = limit
                        binding.vEmptyData.isVisible = false
                    } else {
                        // An empty first page leaves offset and total unchanged, so loadMore stays
                        // idle while total is still 0.
                        binding.vEmptyData.isVisible = true
                    }
                    binding.shimmerBookLayout.isVisible = false
                }
                2 -> {
                    val response = it.response as BookLandingModel
                    // Moves by limit whatever the number of rows returned.
                    offset += limit
                    adapter.setLoaded()
                    // The adapter and listItems get the same rows so positions keep matching for
                    // onClick.
                    adapter.addData(response.data)
                    listItems.addAll(response.data)
                }
            }
        }
    }

    private fun loadMore() {
        adapter.addSupportLoadMore(binding.lSwipeRecyclerView.rvContent, 1) {
            // Pages are requested only while offset < total. With total 12 and limit 5, requests
            // go out at offsets 5 and 10, then stop at 15.
            if (offset < total) {
                adapter.setLoading()
                getBookListMore()
            }
        }
    }

    private fun initNotify() {
        getNotify(compositeDisposable) {
            when (it.TAG) {
                "AddRole" -> {
                    refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        // Clears the subscriptions held in compositeDisposable, including any that getNotify
        // added, so notifications no longer call refresh after the fragment is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

}
