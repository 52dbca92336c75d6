/*
 * Shows a paged two-column grid of a user's books: donated books when load_from is 1, otherwise
 * read-history books, with a search box, pull-to-refresh and scroll-to-load-more. setupUI reads
 * the extras, builds the list, sends the first request through ShelfViewModel and subscribes to
 * its single response stream. Each request passes a numeric code that the observer uses to route
 * the reply: 3 and 4 replace the list, 5 and 6 append a page, -1 sets the refresh spinner and 0
 * shows a toast. offset and total are shared by the request methods and the observer, so each
 * fresh search or refresh resets offset before reloading.
 */
package mam.reader.ilibrary.profile

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import com.google.gson.JsonObject

import java.util.ArrayList

import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.ActivityProfileInfoBookMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.adapter.ProfileInfoBookMoreAdapter
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ismspohuwato.R

class ProfileInfoBookMoreAct: BaseBindingActivity(), OnClickListener {
    private val binding by viewBinding<ActivityProfileInfoBookMoreBinding>(CreateMethod.INFLATE)

    private val shelfViewModel by viewModels<ShelfViewModel>()

    /**
     * 1 selects the donation endpoints and BookModel.id for the detail screen; any other value
     * selects read history and bookId. It stays 0 when the load_from extra is absent.
     */
    var loadFrom = 0
    private lateinit var profileInfoBookMoreAdapter: ProfileInfoBookMoreAdapter
    private lateinit var filter: String
    private lateinit var userId: String

    // load more
    private var isLoadMore = false
    /**
     * Position of the next page to request. A first-page reply sets it to limit (10), and each
     * load-more reply adds limit, so after two extra pages it is 30.
     */
    private var offset = 0
    private var limit = 10
    /**
     * Comes from the reply's meta. Load more only fires while offset < total, e.g. total 25 allows
     * requests at offsets 10 and 20 but not 30.
     */
    private var total = 0

    override fun statusBarColor(): Int = R.color.mocoColorPrimary

    override fun setLayout(): View {
        return binding.root
    }

    /**
     * Order matters: initExtras must set userId and loadFrom before loadData reads them, and
     * setupRecyclerView must create the adapter before swipe refresh, loadMore and the observer
     * use it.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)

        initExtras()
        setupRecyclerView()
        setupSwipeRefresh()
        loadData()
        loadMore()
        setonClick()
        getResponse()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_more_landing, menu)
        // Only the menu items not hidden here remain visible on this screen.
        menu?.findItem(R.id.menu_filter)?.isVisible = false
        menu?.findItem(R.id.menu_sort)?.isVisible = false
        menu?.findItem(R.id.menu_search)?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.menu_search -> {
                startActivity(Intent(this, SearchAct::class.java))
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initExtras() {
        // toolbar_title is required, because this branch is the only place toolbarTitle is
        // assigned before setupToolbar reads it. Likewise user_id must be present, or loadData
        // fails on the uninitialized userId.
        lateinit var toolbarTitle: String
        intent.extras?.run {
            if (intent.hasExtra("toolbar_title")) {
                toolbarTitle = intent.getStringExtra("toolbar_title") ?: ""
            }

            if (intent.hasExtra("user_id")) {
                userId = intent.getStringExtra("user_id") ?: ""
            }

            if (intent.hasExtra("load_from")) {
                loadFrom = intent.getIntExtra("load_from", 0)
            }
        }

        setupToolbar(R.id.toolbar, true, toolbarTitle,
                R.color.white, 4.0f)
    }

    private fun setupRecyclerView() {
        profileInfoBookMoreAdapter = ProfileInfoBookMoreAdapter()

        binding.incRvBookInfoMore.rvContent.apply {
            layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = profileInfoBookMoreAdapter
        }

        profileInfoBookMoreAdapter.setOnClickListener(this)
    }

    private fun setupSwipeRefresh() {
        // Clears the list and offset, then reloads the first page. The first-page handlers stop
        // the spinner again.
        binding.incRvBookInfoMore.swipeRv.setOnRefreshListener {
            resetLoadMore()
            val datas = emptyList<Any?>()
            profileInfoBookMoreAdapter.setDatas(datas)
            loadData()
        }
    }

    private fun loadData() {
        if (loadFrom == 1) {
            getDonationMore()
        } else {
            getReadHistoryMore()
        }
    }

    private fun getDonationMore() {
        // On the very first load filter is not yet initialized, so it is empty whatever the box
        // holds. Later, the text becomes a JSON filter, e.g. "tea" becomes
        // {"b.catalog_title":{"ilike":"%tea%"}}. The stored filter is reused by load-more
        // requests, so later pages match the same search.
        filter = if (!::filter.isInitialized || binding.etSearchProfileBookMore.text.isEmpty()) {
            ""
        } else {
            val catalogTitle = JsonObject()
            catalogTitle.addProperty("ilike", "%${binding.etSearchProfileBookMore.text}%")
            val b = JsonObject()
            b.add("b.catalog_title", catalogTitle)

            b.toString()
        }

        // Code 3 sends the reply to the first-page handler for BookMoreModel.
        shelfViewModel.shelfDonationBookByUser(3, userId, filter, limit, offset, "")
    }

    private fun getReadHistoryMore() {
        filter = if (!::filter.isInitialized || binding.etSearchProfileBookMore.text.isEmpty()) {
            ""
        } else {
            // Read history sends the raw search text rather than JSON.
            binding.etSearchProfileBookMore.text.toString()
        }
        shelfViewModel.shelfHistoryBook(4, filter, userId, limit, offset)
    }

    private fun loadMore() {
        binding.incRvBookInfoMore.rvContent.let { recyclerView ->
            profileInfoBookMoreAdapter.addSupportLoadMore(recyclerView, 1) { nextPage ->

                if (offset < total) {
                    profileInfoBookMoreAdapter.setLoading()
                    isLoadMore = true

                    if (loadFrom == 1) {
                        // Codes 5 and 6 send the reply to the append handlers, using the filter
                        // saved by the last full load.
                        shelfViewModel.shelfDonationBookByUser(5, userId, filter, limit, offset, "")
                    } else {
                        shelfViewModel.shelfHistoryBook(6, filter, userId, limit, offset)
                    }
                }

            }
        }
    }

    /**
     * Only offset is reset; total keeps its old value until the next first-page reply replaces it.
     */
    private fun resetLoadMore() {
        offset = 0
    }

    private fun setonClick() {
        binding.btnSearchProfileBookMore.setOnClickListener {
            resetLoadMore()
            loadData()
        }

        binding.etSearchProfileBookMore.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                resetLoadMore()
                loadData()
            }

            // Returning false lets the default editor-action handling continue after the search
            // runs.
            false
        }
    }

    private fun getResponse() {
        shelfViewModel.response.observe(this) { response ->
            when (response.code) {
                // load data
                3 -> {
                    response.response.let { data ->
                        data as BookMoreModel
                        // A missing meta gives total 0, which stops any further load more.
                        total = data.meta?.total ?: 0
                        profileInfoBookMoreAdapter.setDatas(data.data)
                        profileInfoBookMoreAdapter.swipeRefresh(false)
                        // After the first page the next request starts at limit, e.g. offset 10.
                        offset = limit
                    }
                }

                // load data
                4 -> {
                    var data = response.response
                    data = data as ShelfHistoryModel
                    total = data.meta?.total ?: 0
                    // The history reply must contain a list; a null data throws here.
                    profileInfoBookMoreAdapter.setDatas(data.data!!)
                    profileInfoBookMoreAdapter.swipeRefresh(false)
                    offset = limit
                }

                // load more
                5 -> {
                    var data = response.response
                    data = data as BookMoreModel
                    // offset only advances when a page arrives, so a request with no reply leaves
                    // offset unchanged for the next attempt.
                    offset += limit
                    profileInfoBookMoreAdapter.setLoaded()
                    profileInfoBookMoreAdapter.addData(data.data)
                    isLoadMore = false
                }

                // load more
                6 -> {
                    var data = response.response
                    data = data as ShelfHistoryModel
                    offset += limit
                    profileInfoBookMoreAdapter.setLoaded()
                    profileInfoBookMoreAdapter.addData(data.data!!)
                    isLoadMore = false
                }


                // swipe refresh
                -1 -> {
                    // Code -1 carries a Boolean that shows or hides the refresh spinner.
                    val isSwipe = response.response as Boolean
                    binding.incRvBookInfoMore.swipeRv.isRefreshing = isSwipe
                }

                // toast
                0 -> {
                    toast(this, response.response as String)
                }
            }
        }
    }


    override fun onClick(pos: Int, type: Int) {
        // Items from both sources are read as BookModel. Type 1 opens the detail screen and type 2
        // opens the options menu.
        val item = profileInfoBookMoreAdapter.listData[pos] as BookModel
        if (loadFrom == 1) {
            when (type) {
                1 -> {
                    val intent = Intent(this, BookDetailAct::class.java)
                    intent.putExtra("book_id", item.id)
                    startActivity(intent)
                }
                2 -> showOptionMenu(pos)
            }
        } else {
            when (type) {
                1 -> {
                    val intent = Intent(this, BookDetailAct::class.java)
                    intent.putExtra("book_id", item.bookId)
                    startActivity(intent)
                }
                2 -> showOptionMenu(pos)
            }
        }
    }

    private fun showOptionMenu(pos: Int) {
        // The tapped row must be laid out; if it is not, the holder is null and the !! throws.
        val viewHolder = binding.incRvBookInfoMore.rvContent.findViewHolderForLayoutPosition(pos)
        val view = viewHolder!!.itemView.findViewById<View>(R.id.iv_setting_more_book_item)

        // Collects the ids of menu items whose feature flag is false and passes them to
        // setPopupMenu.
        var enableFeature: ArrayList<Int> = arrayListOf()
        if (resources?.getBoolean(R.bool.share_url_feature) == false) {
            enableFeature.add(R.id.menu_share)
        }

        if (resources?.getBoolean(R.bool.social_friendship_feature) == false) {
            enableFeature.add(R.id.menu_recommend)
        }

        val item = profileInfoBookMoreAdapter.listData[pos] as BookModel
        setPopupMenu(this, view, R.menu.menu_more_option_book, enableFeature) {
            when (it.itemId) {
                R.id.menu_share -> {
                    if (item.shareUrl != null) {
                        // The link is edooWebUrl + "book/<id>", and donations add "/<epustaka
                        // id>", e.g. book 42 in epustaka 7 gives ".../book/42/7".
                        var shareUrl = AppConfig.edooWebUrl + "book/${item.id}"
                        if (loadFrom == 1) {
                            shareUrl += "/${item.epustaka?.id}"
                        }
                        // Wraps the link in the share_content text together with the app name and
                        // the package name. bookTitle must be non-null here.
                        shareUrl = getString(R.string.share_content, shareUrl, getApplicationName(this), "mam.reader.ismspohuwato")
                        shareLinkOrText(this, shareUrl, item.bookTitle!!)
                    }
                }
                R.id.menu_recommend -> {
                    // Opens the recommendation screen with the whole BookModel as an extra and
                    // content_type 1.
                    startActivity(Intent(this, ContentAddRecommendationUserAct::class.java).apply {
                        putExtra("content_type", 1)
                        putExtra("book", item)
                    })
                }
            }
        }
    }

    companion object
}
