/*
 * Lets the user pick followers as recipients for recommending a book or media item, then hands the
 * selection to a message screen. setupUI reads the content extras, wires the list and asks
 * UserFollowViewModel for the first page. Every result comes back through one observer keyed by a
 * code: code 1 replaces the rows and code 2 appends a page. listFollow is the single row list that
 * the adapter shows, that clicks index into and that the recipient label and selection are built
 * from, while offset and total drive paging.
 */
package mam.reader.ilibrary.recommendation

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.model.response.ResponseNotifyHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import mam.reader.ilibrary.databinding.ActivityBookAddRecommendationUserBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ilibrary.recommendation.adapter.ContentUserRecommendationAdapter
import mam.reader.ismspohuwato.R

class ContentAddRecommendationUserAct : BaseBindingActivity(), OnClickListener {
    private val binding: ActivityBookAddRecommendationUserBinding by viewBinding(CreateMethod.INFLATE)
    override fun setLayout(): View =  binding.root

    private val userFollowViewModel: UserFollowViewModel by viewModels()
    private lateinit var adapter: ContentUserRecommendationAdapter
    /**
     * Clicks look rows up here by adapter position, so rows must be added in the same order the
     * adapter receives them.
     */
    private val listFollow = ArrayList<ProfileModel.Data>()
    /**
     * Taken from the meta total of the latest first-page response; loadMore stops requesting once
     * offset reaches it.
     */
    private var total = 0
    /**
     * Start index of the next request: 0 before a first page, then limit after it, then grown by
     * limit per extra page.
     */
    private var offset = 0
    private val compositeDisposable = CompositeDisposable()
    /**
     * Stays null until a search sets a JsonObject; getUserFollowerList turns null into an empty
     * string, so unfiltered requests send "".
     */
    private var filter: Any? = null
    /**
     * Set by both search paths; on an empty first page it picks the "not found" view instead of
     * the full empty state.
     */
    private var isSearch = false

    /**
     * Assigned only when the extra is present, yet the next button reads book for content type 1
     * and mediaModel for 2 and 3, so callers must send the matching extra.
     */
    private lateinit var book: BookModel
    private lateinit var mediaModel: MediaModel
    /**
     * Any value other than 1, 2 or 3 forwards only the recipients.
     */
    private var contentType = 0

    private var isRefresh = false
    private var limit = 20

    /**
     * initRecyclerView must come before getResponse and loadMore because both touch the lateinit
     * adapter, and the observer is registered before the first request goes out.
     */
    override fun setupUI(bundle: Bundle?) {
        val s = getString(R.string.title_recommend_to)
        setupToolbar(R.id.toolbar, hasBackButton = true, title = s, toolbarTextColor = R.color.white, elevationOpt = 4f)
        initExtras()
        initRecyclerView()
        getResponse()
        getUserFollowerList()
        initOnClick()
        initNotify()
        initSwipeRefresh()
        loadMore()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A missing key leaves the default or the lateinit unset, and the cast throws if the extra
     * holds another type.
     */
    private fun initExtras() {
        if (intent != null) {
            if (intent.hasExtra("content_type")) {
                contentType = intent.getIntExtra("content_type", 0)
            }
            if (intent.hasExtra("book")) {
                book = intent.getSerializableExtra("book") as BookModel
            }
            if (intent.hasExtra("media_model")) {
                mediaModel = intent.getSerializableExtra("media_model") as MediaModel
            }
        }
    }



    private fun initRecyclerView() {
        adapter = ContentUserRecommendationAdapter()
        adapter.setOnClickListener(this)
        // Inside run, a bare adapter would mean the RecyclerView's own property, hence the
        // qualified this.
        binding.rvUserAddUser.run {
            layoutManager = LinearLayoutManager(this@ContentAddRecommendationUserAct)
            adapter = this@ContentAddRecommendationUserAct.adapter
        }
    }

    private fun initSwipeRefresh() {
        binding.swipeAddUser.setOnRefreshListener { refresh() }
    }

    /**
     * Also driven by code -1 responses, which carry the loading flag.
     */
    private fun isRefresh(refresh: Boolean) {
        binding.swipeAddUser.isRefreshing = refresh
    }

    /**
     * Clears rows and offset so the next code-1 response rebuilds from the first page; filter is
     * kept, so refreshing after a search reloads the filtered list.
     */
    fun refresh() {
        isRefresh(true)
            listFollow.clear()
            offset = 0
            adapter.setDatas(emptyList())
            adapter.notifyDataSetChanged()
            getUserFollowerList()
        isRefresh = false
    }

    /**
     * Type 1 flips the flag on the model object itself, so the choice stays with that row across
     * adapter updates; other types are ignored.
     */
    override fun onClick(position: Int, type: Int) {
        val data = listFollow[position]
        when(type) {
            1 -> {
                data.userIsChecked = !data.userIsChecked
                appendUser()
                getSelectedItems()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Collects checked rows in list order; rows dropped by a refresh or search also drop out of
     * the selection.
     */
    private fun getSelectedItems(): ArrayList<ProfileModel.Data> {
        val selectedUser = ArrayList<ProfileModel.Data>()
        listFollow.map {
            if (it.userIsChecked) {
                selectedUser.add(it)
            }
        }
        return selectedUser
    }

    private fun initOnClick() {
        // With nothing checked a snackbar is shown; otherwise the checked rows go out as
        // "recipient" with the content extras, types 2 and 3 both sending media_model.
        binding.btnNextAddParticipate.setOnClickListener {v ->
            if (getSelectedItems().isEmpty()) {
                val s = getString(R.string.label_not_user_selected_recommend)
                snackBar(this, findViewById(android.R.id.content), s)
            } else {
               Intent(this, ContentAddMessageRecommendationAct::class.java).run {
                   putExtra("recipient", getSelectedItems())
                   when(contentType) {
                       1 -> {
                           putExtra("content_type", 1)
                           putExtra("book", book)
                       }
                       2 -> {
                           putExtra("content_type", 2)
                           putExtra("media_model", mediaModel)
                       }
                       3 -> {
                           putExtra("content_type", 3)
                           putExtra("media_model", mediaModel)
                       }
                   }
                   startActivity(this)
               }
            }
        }

        binding.btnSearchAddParticipate.setOnClickListener {
            if (binding.etSearchAddParticipate.text.toString().isEmpty()) {
                val s = getString(R.string.message_key_search_required)
                toast(this, s)
            } else {
                // The term is wrapped in % on both sides, so "ana" is sent as "%ana%" under
                // users.name; the adapter is not cleared here because the code-1 handler clears
                // it.
                filter = JsonObject().apply {
                    add("users.name", JsonObject().apply {
                        addProperty("ilike", "%" + binding.etSearchAddParticipate.text.toString() + "%")
                    })
                }
                isSearch = true
                listFollow.clear()
                offset = 0
                getUserFollowerList()
            }
        }
        // Same flow as the search button for the keyboard's search action; returning false leaves
        // the event unconsumed.
        binding.etSearchAddParticipate.setOnEditorActionListener { v: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (binding.etSearchAddParticipate.text.toString().isEmpty()) {
                    val s = getString(R.string.message_key_search_required)
                    toast(this, s)
                } else {
                    filter = JsonObject().apply {
                        add("users.name", JsonObject().apply {
                            addProperty("ilike", "%" + binding.etSearchAddParticipate.text.toString() + "%")
                        })
                    }
                    isSearch = true
                    listFollow.clear()
                    offset = 0
                    getUserFollowerList()
                }
            }
            false
        }
    }

    /**
     * Each checked name is prefixed with ", " and the first two characters are then cut, so
     * checked A and B give ", A, B" and show "A, B"; with none checked the label is emptied.
     */
    private fun appendUser() {
        if (listFollow.isNotEmpty()) {
            var str = ""
            listFollow.map {
                if (it.userIsChecked) {
                    str += ", "+it.name
                }
            }
            binding.tvRecipientAddParticipate.text = ""
            if (str.isNotEmpty())
                binding.tvRecipientAddParticipate.text = str.substring(2, str.length)
        }
    }

    /**
     * Request code 1 sends the answer to the replace branch in getResponse; the user id comes from
     * preferences, or an empty string if absent.
     */
    private fun getUserFollowerList(){
        if(filter == null) filter = ""
        userFollowViewModel.getUserFollowerList(1, PreferenceManager.getInstance().getString("user_id", "").toString(), filter.toString(), limit, offset, "users.name ")
    }

    /**
     * Code 2 sends the answer to the append branch, continuing from the current offset.
     */
    private fun getUserFollowerListMore(){
        if(filter == null) filter = ""
        userFollowViewModel.getUserFollowerList(2, PreferenceManager.getInstance().getString("user_id", "").toString(), filter.toString(), limit, offset, "users.name ")
    }


    /**
     * Casts assume the payload type per code: Boolean for -1, String for 0, UserFollowListModel
     * for 1 and 2.
     */
    private fun getResponse(){
        userFollowViewModel.response.observe(this, { helper: ResponseHelper ->
            when(helper.code) {
                -1 -> if((helper.response as Boolean)) isRefresh(true) else isRefresh(false)
                0 ->  log("Err", helper.response as String)
                1 -> {
                    adapter.clear()
                    val response = helper.response as UserFollowListModel
                    // Throws if the response has no meta or no total.
                    total = response.meta?.total!!
                    adapter.loadMore(false)
                    response.data.map {
                        listFollow.add(it)
                    }
                    // An empty result without a search also hides the search bar; during a search
                    // the bar stays so the user can try another term.
                    if (listFollow.isEmpty()) {
                        if (!isSearch) {
                            binding.llEmpty.visibility = View.VISIBLE
                            binding.llSearchAddParticipate.visibility = View.GONE
                            binding.rvUserAddUser.visibility = View.GONE
                        } else {
                            binding.vDataNotFound.visibility = View.VISIBLE
                            binding.rvUserAddUser.visibility = View.GONE
                        }
                    } else {
                        binding.rvUserAddUser.visibility = View.VISIBLE
                        binding.llSearchAddParticipate.visibility = View.VISIBLE
                        binding.llEmpty.visibility = View.GONE
                        binding.vDataNotFound.visibility = View.GONE
                    }
                    setupUserFollowAdapter()
                    adapter.swipeRefresh(false)
                    // The next page starts right after this one, e.g. offset 20 when limit is 20.
                    offset = limit
                }
                2 -> {
                    val response = helper.response as UserFollowListModel
                    // Moves past the page just received, e.g. 20 to 40.
                    offset += limit
                    adapter.setLoaded()
                    response.data.map {
                        listFollow.add(it)
                    }
                    if (listFollow.isNotEmpty()) {
                        // Only the new page is added, since the adapter already holds the earlier
                        // rows.
                        adapter.addData(response.data)
                    }
                }
            }
        })
    }

    private fun initNotify() {
        // The subscription is held in compositeDisposable and cleared in onDestroy; a
        // "BOOK_RECOMMENDATION" notification closes this screen.
        getNotify(compositeDisposable, { notifyHelper: ResponseNotifyHelper ->
            if (notifyHelper.TAG == "BOOK_RECOMMENDATION") {
                finish()
            }
        })
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun setupUserFollowAdapter() {
        if (listFollow.isNotEmpty()) {
            // Hands the adapter listFollow itself after a first page.
            adapter.setDatas(listFollow)
        } else {
            log("UserList", resources.getString(R.string.label_data_not_found))
        }
    }

    private fun loadMore() {
        adapter.addSupportLoadMore(binding.rvUserAddUser, 1
        ) {
            // Paging stops once offset reaches total. With total 45, requests go out at offsets 20
            // and 40, then none at 60.
            if (offset < total) {
                // Paired with setLoaded in the code-2 branch of getResponse.
                adapter.setLoading()
                getUserFollowerListMore()
            }
        }
    }

    override fun statusBarColor(): Int {
        return 0
    }

    companion object
}
