/*
 * Lists donation program books in a paged, pull-to-refresh list with sorting and search. Both
 * fetch methods call donationProgramViewModel.getDonationBook, and getResponse handles its
 * response stream by code: -1 toggles the refresh spinner, 0 shows an error text, 1 replaces the
 * list and 2 appends a page. offset, limit and total are shared by the request builders, the
 * response handler and the load-more callback, so every fresh load resets offset to 0 first. The
 * sort menu, search button, keyboard search action and debounced typing all restart from the first
 * page, and tapping a row opens DonationProgramDetailAct.
 */
package mam.reader.ilibrary.donation.donation_program.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.DonationProgramBookModel
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.FragmentDonationProgramBookBinding
import mam.reader.ilibrary.donation.donation_program.DonationProgramDetailAct
import mam.reader.ilibrary.donation.donation_program.adapter.DonationProgramAdapter
import mam.reader.ilibrary.donation.donation_program.viewmodel.DonationProgramViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class DonationProgramBookFragment : BaseBindingFragment(), OnClickListener {
    companion object

    private lateinit var donationProgramBookAdapter: DonationProgramAdapter
    /**
     * Start index of the next request: 0 for a fresh list, then advanced by limit after each page
     * that arrives.
     */
    private var offset = 0
    private var sort: String? = null
    private var search: String? = null

    /* for viewmodel */
    private val donationProgramViewModel: DonationProgramViewModel by viewModels()

    /* for data */
    private var total = 0
    /**
     * Page size sent with every request, and also the step by which offset grows.
     */
    private var limit = 10

    /* first load */
    private var firstLoad = true
    private val compositeDisposable = CompositeDisposable()
    private val binding : FragmentDonationProgramBookBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    /**
     * The adapter is lateinit, so setupRecyclerView must run before getResponse and loadMore touch
     * it.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupSwipeRefresh()

        getDonationBookList()
        getResponse()
        initOnClick()
        loadMore()
    }

    private fun setupRecyclerView() {
        donationProgramBookAdapter = DonationProgramAdapter()
        binding.incLSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = donationProgramBookAdapter
        }
        donationProgramBookAdapter.setOnClickListener(this)
    }

    private fun setupSwipeRefresh() {
        binding.incLSwipeRecyclerView.swipeRv.setOnRefreshListener {
            // A refresh keeps the current sort and search and only restarts paging from the first
            // item.
            offset = 0
            getDonationBookList()
        }
    }

    /**
     * The first argument, 1 here and 2 in getDonationBookListMore, lines up with the response
     * codes 1 and 2 that getResponse treats as a fresh list and an extra page.
     */
    private fun getDonationBookList(): Job = donationProgramViewModel.getDonationBook(1, sort, limit, offset, search)

    private fun getDonationBookListMore(): Job = donationProgramViewModel.getDonationBook(2, sort, limit, offset, search)

    private fun getResponse() {
        donationProgramViewModel.response.observe(viewLifecycleOwner) { response ->
            when (response.code) {
                -1 -> {
                    // The spinner is only changed while the adapter's getLoadMore() is false, so a
                    // page load at the bottom of the list does not also show the pull-to-refresh
                    // indicator.
                    if (!donationProgramBookAdapter.getLoadMore()) {
                        binding.incLSwipeRecyclerView.swipeRv.isRefreshing = response.response as Boolean
                    }
                }
                0 -> {
                    requireActivity().snackBar(
                        requireActivity().findViewById(android.R.id.content),
                        response.response as String
                    )
                    // Clearing firstLoad after an error means a later empty result shows the
                    // not-found text instead of coming-soon.
                    firstLoad = false
                    donationProgramBookAdapter.setLoaded()
                }
                1 -> {
                    val model = response.response as DonationProgramBookModel
                    // Requires meta and its total to be non-null; total is what the load-more
                    // callback compares offset against.
                    total = model.meta?.total!!
                    binding.tvBookDonationCount.text =
                        getString(R.string.label_total_collection, total.toString())

                    if (model.data.isNotEmpty()) {
                        binding.vEmptyData.visibility = View.GONE
                        binding.incLSwipeRecyclerView.swipeRv.visibility = View.VISIBLE
                        donationProgramBookAdapter.apply {
                            loadMore(false)
                            swipeRefresh(false)
                            setDatas(model.data)
                        }
                        // The first page covered items 0 to limit-1, so the next page starts at
                        // limit: with limit 10, the first load-more requests offset 10.
                        offset = limit
                        firstLoad = false
                    } else {
                        binding.incLSwipeRecyclerView.swipeRv.visibility = View.GONE
                        binding.vEmptyData.visibility = View.VISIBLE

                        // An empty first list means nothing is offered yet; an empty list after
                        // that, for example after a search, means the filter matched nothing.
                        if (firstLoad) {
                            binding.tvTitleDonationFrag.text =
                                getString(R.string.label_comingsoon_book_donation)
                            binding.tvCommandDonationFrag.visibility = View.VISIBLE
                        } else {
                            binding.tvTitleDonationFrag.text =
                                getString(R.string.label_result_not_found)
                            binding.tvCommandDonationFrag.visibility = View.GONE
                        }

                        /* place the empty data view below the count text when a search text is set */
                        if (!search.isNullOrEmpty()) {
                            ConstraintSet().apply {
                                // Cloning copies every existing constraint of the root, so applyTo
                                // changes only this one connection instead of dropping the rest.
                                clone(binding.root)
                                val begin = binding.vEmptyData.id
                                val end = binding.tvBookDonationCount.id
                                connect(begin, ConstraintSet.TOP, end, ConstraintSet.BOTTOM)
                                applyTo(binding.root)
                            }
                        }
                    }
                }
                2 -> {
                    val model = response.response as DonationProgramBookModel
                    // Moves the start index past the page just appended: from 10 to 20 with limit
                    // 10.
                    offset += limit

                    donationProgramBookAdapter.apply {
                        // setLoaded runs before addData so the adapter leaves its loading state
                        // before the new rows are added.
                        setLoaded()
                        addData(model.data)
                    }
                }
            }
        }
    }

    private fun loadMore() {
        val recyclerView = binding.incLSwipeRecyclerView.rvContent
        donationProgramBookAdapter.addSupportLoadMore(recyclerView, 1) {
            // With total 25, pages start at 10 and 20, then offset reaches 30 and loading stops.
            // With total 20, loading stops once offset reaches 20.
            if (offset < total) {
                // Marks the adapter as loading before the request so the callback does not start
                // the same page again while it is in flight.
                donationProgramBookAdapter.setLoading()
                getDonationBookListMore()
            }
        }
    }

    override fun onClick(position: Int, viewId: Int) {
        // Reads the tapped row straight from the adapter's list and casts it to BookModel, so each
        // row must hold a BookModel.
        val model = donationProgramBookAdapter.getListData().get(position) as BookModel
        startActivity(
            Intent(requireActivity(), DonationProgramDetailAct::class.java)
                .putExtra("load_from", 2)
                .putExtra("book_model", model)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }

    override fun unbindFragment() { /* NO-OP */  }

    private fun initOnClick() {
        // Shared by the sort menu, the search button and the debounced text stream; it uses
        // whatever sort and search are set at the time it runs.
        val doSearch: () -> Unit = {
            offset = 0
            getDonationBookList()
        }

        binding.ivSortBookDonation.setOnClickListener {
            requireActivity().setPopupMenu(binding.ivSortBookDonation, R.menu.menu_donation_book_list) { menuItem ->
                when (menuItem.itemId) {
                    R.id.menu_donation_book_last_update -> {
                        sort = "latest"
                        doSearch()
                    }
                    R.id.menu_donation_book_highest_price -> {
                        sort = "highest_price"
                        doSearch()
                    }
                    R.id.menu_donation_book_lowest_price -> {
                        sort = "lowest_price"
                        doSearch()
                    }
                    R.id.menu_donation_book_abjad ->{
                        sort = "alphabet"
                        doSearch()
                    }
                }
            }
        }

        binding.btnSearchBookDonation.setOnClickListener {
            // Sends the search value last stored by the debounced text stream, not the text read
            // from the field at the moment of the click.
            doSearch()
        }

        val searchResult = RxTextView.editorActionEvents(binding.etSearchBookDonation)
            .subscribe({
                when (it.actionId()) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        offset = 0
                        getDonationBookList()
                    }
                }
            }, {
            })

        val onTextChanges = RxTextView.textChanges(binding.etSearchBookDonation)
            .skipInitialValue()
            .debounce(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                search = it.toString()
            }
            .subscribe({
                doSearch()
            }, {
            })

        compositeDisposable.addAll(searchResult, onTextChanges)
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the CompositeDisposable usable, so initOnClick can add new
        // subscriptions if the view is created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
