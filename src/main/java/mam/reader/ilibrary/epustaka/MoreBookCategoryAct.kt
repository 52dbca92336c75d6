/*
 * Shows a paged list of book categories for the library passed in the launching intent, fetching
 * pages through BookViewModel and drawing them with BookCategoryAdapter. setupUI wires the
 * adapter, swipe refresh, response observer, notification listener and load-more callback before
 * the first request is sent. Responses are told apart by code: -1 toggles the refresh spinner, 1
 * delivers a first page and 2 a later one. offset and listItems are shared by the observer,
 * load-more and refresh, and refresh resets both. Tapping a row opens BookMoreAct for that
 * category.
 */
package mam.reader.ilibrary.epustaka

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookLandingModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.book.BookMoreAct
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.BookCategoryAdapter
import mam.reader.ismspohuwato.R

class MoreBookCategoryAct : BaseBindingActivity(), OnClickListener {

    private val viewModel: BookViewModel by viewModels()
    private val binding: ActivityBookMoreBinding by viewBinding(CreateMethod.INFLATE)
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set from the first-page meta; a null total counts as 0 in loadMore, so no further pages are
     * asked for.
     */
    var total: Int? = 0
        private set
    /**
     * Index of the next item to request; moves in steps of limit (5 items per page).
     */
    private var offset = 0
    private var limit = 5
    private var eLibrary: EpustakaModel.Data? = null
    /**
     * Mirrors the adapter's rows so onClick can look up a category by position.
     */
    private var listItems = ArrayList<BookLandingModel.Data>()

    lateinit var adapter: BookCategoryAdapter

    override fun statusBarColor(): Int = 0
    override fun setLayout(): View = binding.root
    override fun setupUI(savedInstance: Bundle?) {
        // Needs the "epustaka" extra; without it the cast to a non-null type throws.
        eLibrary = intent.extras?.getSerializable("epustaka") as EpustakaModel.Data
        setupRecyclerView()

        setupToolbar(R.id.toolbar,true, getString(R.string.label_collection_category),R.color.white,4f)
        initSwipeRefresh()
        getResponse()
        initNotify()
        loadMore()

        // Request code 1 marks this as a first page, so the observer treats the reply as a fresh
        // list.
        viewModel.getBookLandingCategory(1,eLibrary?.id.toString(),limit,offset)
    }

    private fun setupRecyclerView() {
        adapter = BookCategoryAdapter(eLibrary)
        binding.incRvBookMore.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incRvBookMore.rvContent.adapter = adapter
        adapter.setOnClickListener(this)
    }

    private fun initSwipeRefresh() {
        binding.incRvBookMore.swipeRv.setOnRefreshListener {
            // The adapter is told a swipe refresh has started before the list is cleared and
            // reloaded.
            adapter.swipeRefresh(true)
            refresh()
        }
    }

    private fun getResponse() {
        viewModel.getResponse().observe(this){
            when(it.code){
                -1->{
                    // Skipped while the adapter reports a load-more, so paging does not show the
                    // swipe spinner.
                    if(!adapter.getLoadMore()){
                        if(it.response as Boolean) isRefresh(true)
                        else isRefresh(false)
                    }
                }
                1->{
                    val data = it.response as BookLandingModel
                    total = data.meta?.total
                    listItems.addAll(data.data as ArrayList<BookLandingModel.Data>)
                    adapter.loadMore(false)
                    adapter.setDatas(listItems)
                    adapter.swipeRefresh(false)
                    // The next request starts after the first page, e.g. offset 5 when limit is 5.
                    offset = limit
                }
                2->{
                    val data = it.response as BookLandingModel
                    // Advances one page, e.g. 5 to 10; with total 12 the next scroll asks from 10,
                    // then 15 stops paging.
                    offset += limit
                    adapter.setLoaded()
                    adapter.addData(data.data as ArrayList<BookLandingModel.Data>)
                    listItems.addAll(data.data as ArrayList<BookLandingModel.Data>)
                    adapter.swipeRefresh(false)
                }
                else->{}
            }
        }
    }

    private fun loadMore() {
        adapter.addSupportLoadMore(binding.incRvBookMore.rvContent,1){
            // Paging stops once offset reaches the server total.
            if(offset < (total ?: 0)){
                adapter.setLoading()
                viewModel.getBookLandingCategory(2,eLibrary?.id.toString(),limit,offset)
            }
        }
    }


    private fun initNotify() = getNotify(compositeDisposable){
        // Only "AddRole" notifications reload the list from the first page.
        if(it.getTAG() == "AddRole"){
            refresh()
        }
    }

    fun refresh(){
        // Cleared first because a code 1 reply appends to listItems, which would otherwise
        // duplicate rows.
        listItems.clear()
        offset = 0
        adapter.setDatas(emptyList())
        viewModel.getBookLandingCategory(1,eLibrary?.id.toString(),limit,offset)
    }

    private fun isRefresh(status: Boolean) {
        binding.incRvBookMore.swipeRv.isRefreshing = status
    }

    override fun onClick(pos: Int, type: Int) {
        val intent = Intent(this, BookMoreAct::class.java)
        // pos indexes listItems, so it must stay in step with the adapter's rows.
        intent.putExtra("category_name", listItems[pos].category_name)
        intent.putExtra("category_id", listItems[pos].category_id)
        intent.putExtra("epustaka", eLibrary)
        intent.putExtra("load_from", 0)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Ends the notification subscription made in initNotify.
        compositeDisposable.clear()
        super.onDestroy()
    }

    companion object
}
