/*
 * Runs paged searches for books, audio, video or user profiles, chosen by the integer "load_from"
 * argument, and shows the results in one RecyclerView through SearchAdapter. initView reads the
 * mode, registers the LiveData observers, builds the adapter and attaches load-more. After that,
 * getData or getDataFilter send requests through the view models. Each request carries a code: a
 * base code asks for a first page, and the base code plus ten asks for a following page. The
 * observers branch on that code to either replace or append rows, and they keep the shared offset
 * and total that decide when paging stops. Clicks from the adapter come back through onClick,
 * which opens detail screens, a share or recommend popup, or a follow or unfollow confirmation.
 */
package mam.reader.ilibrary.search.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.SearchBookModel
import com.zalvivio.ilibrarycore.model.SearchMultimediaModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.FragmentSearchBinding
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.search.adapter.SearchAdapter
import mam.reader.ilibrary.search.viewmodel.SearchViewModel
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ismspohuwato.R
import org.json.JSONObject

class SearchFragment : BaseBindingFragment(), OnClickListener {
    /**
     * The delegate inflates the layout itself, which is why bindFragment only returns this
     * binding's root.
     */
    private val binding by viewBinding<FragmentSearchBinding>(CreateMethod.INFLATE)
    /**
     * Created in initRecyclerView. Reading it before that throws
     * UninitializedPropertyAccessException, so initView must build the adapter before loadMore
     * attaches to it.
     */
    private lateinit var adapter: SearchAdapter
    private val viewModel by viewModels<SearchViewModel>()
    private val userFollowViewModel by viewModels<UserFollowViewModel>()
    /**
     * Content mode taken from the arguments. It picks the request, the row type the adapter holds
     * and the click target.
     */
    private var loadFrom = 0
    /**
     * Count of items already requested. The observers set it to defaultLimit after a first page
     * and add defaultLimit after each appended page, and reset sets it back to 0.
     */
    private var offset = 0
    /**
     * The last searched text, kept so load-more and the reload after a follow or unfollow repeat
     * the same search.
     */
    private var query: String? = null
    /**
     * Tells load-more which search to repeat. getData sets it false and getDataFilter sets it
     * true.
     */
    private var isFilter = false
    private var bottomSheet: BottomSheetWithIcon? = null
    /**
     * The filter lists are kept so load-more can resend the same filters on every following page.
     */
    private var listGenreString = ArrayList<String>()
    private var listAuthorString = ArrayList<String>()
    private var listYearString = ArrayList<String>()
    /**
     * Assigned in getDataFilter before the first request that uses it.
     */
    private lateinit var filter: String
    /**
     * Only updated in book mode, and only sent with book filter requests.
     */
    private var available = true
    private val defaultLimit = 10
    /**
     * Total reported in the first page's meta. It may be null, and loadMore then treats it as 0,
     * so no further pages are requested.
     */
    private var total: Int? = 0
    /**
     * In user mode, it chooses between the friend suggestion list and a real user search.
     */
    private var firstOpen = true

    companion object {

    }

    override fun bindFragment(inflater: LayoutInflater, group: ViewGroup?): View {

        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The mode must be read first, because the adapter is built with it in initRecyclerView.
        loadFrom = getLoadFrom()
        // The observers are registered before any request is sent, so the first reply is not
        // missed.
        getResponse()
        initRecyclerView()
        loadMore()
    }

    private fun loadMore() {
        // The callback repeats whichever search ran last with isLoadMore true, so the observers
        // append rather than replace.
        adapter.addSupportLoadMore(binding.rvSearch, 1) {
            // Pages are only requested while offset < total. With total 25, pages are requested
            // at offsets 10 and 20; after that offset becomes 30 and loading stops.
            if (offset < (total ?: 0)) {
                adapter.setLoading()
                if (isFilter) {
                    getDataFilter(query, listGenreString, listAuthorString, listYearString, available, true)
                } else {
                    // Passes the stored firstOpen, so user mode stays on the same branch
                    // (suggestions or search) across pages.
                    getData(query, true,firstOpen)
                }
            }
        }
    }

    /**
     * Sends a plain search for the current mode, with codes 1, 3, 4 or 5 for a first page and 11,
     * 13, 14 or 15 for the next ones. query.toString() sends the text "null" when query is null.
     * Calling it clears isFilter, so later load-more pages skip the filters.
     */
    fun getData(query: String?, isLoadMore: Boolean, firstOpen: Boolean) {
        isFilter = false
        this.query = query
        this.firstOpen = firstOpen
        // A first page starts from offset 0 and clears total, so load-more stays idle until the
        // reply arrives.
        if (!isLoadMore) reset()

        // loadFrom: 1 = book, 3 = audio, 4 = video, 5 = user profile
        when (loadFrom) {
            1 -> {
                if (isLoadMore) {
                    viewModel.searchBook(11, query.toString(), defaultLimit, offset)
                } else {
                    viewModel.searchBook(1, query.toString(), defaultLimit, offset)
                }
            }
            3 -> {
                if (isLoadMore) {
                    viewModel.searchMultimedia(
                            13,
                            "audio",
                            query.toString(),
                            defaultLimit,
                            offset,
                            null
                    )
                } else {
                    viewModel.searchMultimedia(3, "audio", query.toString(), defaultLimit, offset, null)
                }
            }
            4 -> {
                if (isLoadMore) {
                    viewModel.searchMultimedia(
                            14,
                            "video",
                            query.toString(),
                            defaultLimit,
                            offset,
                            null
                    )
                } else {
                    viewModel.searchMultimedia(4, "video", query.toString(), defaultLimit, offset, null)
                }
            }
            5 -> {
                // With no query on first open, the user-follow view model loads suggestions (codes
                // 6 and 16). When it is not the first open and a query is given, users are
                // searched instead (codes 5 and 15). A null query with firstOpen false, or a query
                // with firstOpen true, sends nothing.
                if(query == null && firstOpen){
                    if (isLoadMore) {
                        userFollowViewModel.getUserSuggestFriend(16, "", defaultLimit, offset, "u.name")
                    } else {
                        userFollowViewModel.getUserSuggestFriend(6, "", defaultLimit, offset,"u.name")
                    }
                }
                else if(!firstOpen && query != null) {
                    if (isLoadMore) {
                        viewModel.searchUser(15,query,defaultLimit,offset)
                    } else {
                        viewModel.searchUser(5, query ,defaultLimit,offset)
                    }
                }
            }
        }
    }

    /**
     * Builds a JSON filter that maps column keys to {"in": [...]} for each non-empty list, then
     * requests the first or next page with it. For example, book genres ["2","7"] give
     * {"b.category_id":{"in":["2","7"]}}, and all-empty lists give "{}". User mode builds no
     * filter and sends no request.
     */
    fun getDataFilter(
        query: String?,
        genres: List<String>?,
        authors: List<String>?,
        years: List<String>?,
        available: Boolean,
        isLoadMore: Boolean
    ) {
        isFilter = true
        this.query = query
        // Callers must pass non-null ArrayList instances, otherwise these casts throw. The stored
        // lists are what load-more resends.
        listGenreString = genres as ArrayList<String>
        listAuthorString = authors as ArrayList<String>
        listYearString = years as ArrayList<String>

        val queryFilter = JsonObject()
        when (loadFrom) {
            1 -> {
                if (listGenreString.isNotEmpty()) {
                    val inFilter = JsonObject()
                    inFilter.add("in", Gson().toJsonTree(listGenreString).asJsonArray)
                    queryFilter.add("b.category_id", inFilter)
                }
                if (listAuthorString.isNotEmpty()) {
                    val inFilter = JsonObject()
                    // Spaces in author names are sent as %20, so "a b" becomes "a%20b".
                    inFilter.add("in", Gson().toJsonTree(listAuthorString.map {
                        it.replace(" ", "%20")
                    }).asJsonArray)
                    queryFilter.add("b.catalog_authors", inFilter)
                }
                if (listYearString.isNotEmpty()) {
                    val inFilter = JsonObject()
                    inFilter.add("in", Gson().toJsonTree(listYearString).asJsonArray)
                    queryFilter.add("b.catalog_publish_date", inFilter)
                }
            }
            // Audio and video filter only on the genre list, under "smc.id". Author and year lists
            // are stored but not used for these modes.
            3 -> {
                if (listGenreString.isNotEmpty()) {
                    val inFilter = JsonObject()
                    inFilter.add("in", Gson().toJsonTree(listGenreString).asJsonArray)
                    queryFilter.add("smc.id", inFilter)
                }
            }
            4 -> {
                if (listGenreString.isNotEmpty()) {
                    val inFilter = JsonObject()
                    inFilter.add("in", Gson().toJsonTree(listGenreString).asJsonArray)
                    queryFilter.add("smc.id", inFilter)
                }
            }
        }

        // Built before the reset and the request, so a load-more rebuilds the same filter from the
        // stored lists.
        filter = queryFilter.asJsonObject.toString()
        // Only a first page resets paging. A following page keeps the offset the observer
        // advanced.
        if (!isLoadMore) reset()
        when (loadFrom) {
            1 -> {
                this.available = available
                if (isLoadMore) {
                    viewModel.searchBookFilter(
                        11,
                        query.toString(),
                        defaultLimit,
                        offset,
                        filter,
                        available
                    )
                } else {
                    viewModel.searchBookFilter(
                        1,
                        query.toString(),
                        defaultLimit,
                        offset,
                        filter,
                        available
                    )
                }
            }
            3 -> {
                if (isLoadMore) {
                    viewModel.searchMultimedia(
                        13,
                        "audio",
                        query.toString(),
                        defaultLimit,
                        offset,
                        filter
                    )
                } else {
                    viewModel.searchMultimedia(
                        3,
                        "audio",
                        query.toString(),
                        defaultLimit,
                        offset,
                        filter
                    )
                }
            }
            4 -> {
                if (isLoadMore) {
                    viewModel.searchMultimedia(
                        14,
                        "video",
                        query.toString(),
                        defaultLimit,
                        offset,
                        filter
                    )
                } else {
                    viewModel.searchMultimedia(
                        4,
                        "video",
                        query.toString(),
                        defaultLimit,
                        offset,
                        filter
                    )
                }
            }
        }
    }

    /**
     * The adapter is given the mode so it knows which rows it renders. The fragment registers
     * itself to receive onClick(position, action) from each row.
     */
    private fun initRecyclerView() {
        adapter = SearchAdapter(loadFrom)
        adapter.setOnClickListener(this)
        binding.rvSearch.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@SearchFragment.adapter
        }
    }

    /**
     * Shows the list and hides the not-found view. The empty branches only show the not-found view
     * and leave the list's visibility as it is.
     */
    private fun dataFound() {
        binding.rvSearch.visibility = View.VISIBLE
        binding.incEmptyDataSearch.vDataNotFound.visibility = View.GONE
    }

    override fun unbindFragment() {}

    /**
     * Falls back to 1, book mode, when the argument is absent.
     */
    private fun getLoadFrom(): Int {
        loadFrom = requireArguments().getInt("load_from", 1)
        return loadFrom
    }

    /**
     * Both observers are tied to the fragment's lifecycle. As a trace, with total 12 a first page
     * sets offset to 10. Load-more then asks with offset 10, and the reply raises it to 20. Since
     * 20 < 12 is false, paging stops.
     */
    private fun getResponse() {
        viewModel.response.observe(
            this
        ) { response ->
            when (response.code) {
                1 -> {
                    val model = response.response as SearchBookModel
                    // An empty first page shows the not-found view, but the adapter data is still
                    // replaced, so earlier results are cleared.
                    val listData = model.data!!
                    if (listData.isEmpty()) {
                        binding.incEmptyDataSearch.vDataNotFound.visibility = View.VISIBLE
                    } else {
                        dataFound()
                    }
                    adapter.loadMore(false)
                    model.data?.let { adapter.setDatas(it) }
                    total = model.meta?.total
                    // The offset is set to the page size rather than the number of rows received,
                    // so the next page starts after the first defaultLimit items.
                    offset = defaultLimit
                }
                11 -> {
                    val model = response.response as SearchBookModel
                    // The offset advances when the reply arrives, not when the request is sent, so
                    // each load-more asks from the count already loaded.
                    offset += defaultLimit
                    adapter.setLoaded()
                    model.data?.let { adapter.addData(it) }
                }
                3, 4 -> {
                    val model = response.response as SearchMultimediaModel
                    val listData = model.data!!
                    if (listData.isEmpty()) {
                        binding.incEmptyDataSearch.vDataNotFound.visibility = View.VISIBLE
                    } else {
                        dataFound()
                    }
                    adapter.loadMore(false)
                    model.data?.let { adapter.setDatas(it) }
                    total = model.meta?.total
                    offset = defaultLimit
                }
                13, 14 -> {
                    val model = response.response as SearchMultimediaModel
                    offset += defaultLimit
                    adapter.setLoaded()
                    model.data?.let { adapter.addData(it) }
                }
                // User search results. The data here is used without a null check, unlike the book
                // and media branches.
                5->{
                    val model = response.response as UserFollowListModel
                    if (model.data.isEmpty()){
                        binding.incEmptyDataSearch.vDataNotFound.visibility=View.VISIBLE
                    }else{
                        dataFound()
                    }
                    adapter.loadMore(false)
                    adapter.setDatas(model.data)
                    total = model.meta?.total
                    offset = defaultLimit
                }
                15->{
                    val model = response.response as UserFollowListModel
                    offset += defaultLimit
                    adapter.setLoaded()
                    adapter.addData(model.data)
                }
            }
        }

        // Handles user suggestions and the replies to follow and unfollow requests, which all come
        // through the user-follow view model.
        userFollowViewModel.response.observe(
            this
        ) { response ->
            when (response.code) {
                6->{
                    val model = response.response as UserFollowListModel
                    if (model.data.isEmpty()){
                        binding.incEmptyDataSearch.vDataNotFound.visibility=View.VISIBLE
                    }else{
                        dataFound()
                    }
                    adapter.loadMore(false)
                    adapter.setDatas(model.data)
                    total = model.meta?.total
                    offset = defaultLimit
                }
                16->{
                    val model = response.response as UserFollowListModel
                    offset += defaultLimit
                    adapter.setLoaded()
                    adapter.addData(model.data)
                }

                // Shows the unfollow-failed toast only when the reply string is empty. In every
                // case it closes and drops the bottom sheet.
                0 -> {
                    if ((response.response as String).isEmpty()) {
                        toast(
                            requireActivity(),
                            resources.getString(R.string.unfollow_failed)
                        )
                    }
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
                // After a successful follow, reloads the first page with the same query and mode,
                // so rows show the new follow state.
                21 -> {
                    toast(
                        requireActivity(),
                        resources.getString(R.string.follow_success)
                    )
                    getData(query,false,firstOpen)
                }
                 // Unfollow success reloads the same way, replacing the locally edited rows with
                 // fresh data.
                 22 ->{
                     toast(
                             requireActivity(),
                             resources.getString(R.string.unfollow_success)
                     )
                     getData(query,false,firstOpen)
                 }
            }
        }
    }

    /**
     * Each action is checked separately. In the follow, unfollow and profile-open paths, a
     * position of -1 is read as index 0.
     */
    override fun onClick(position: Int, action: Int) {
        // action: 1 = more button, 2 = card click, 3 = follow, 4 = unfollow
        if (action == 2) {
            when (loadFrom) {
                1 -> {
                    // The cast relies on the adapter holding BookModel rows in book mode, and
                    // media Data rows in audio and video modes.
                    val data = adapter.listData[position] as BookModel
                    val i = Intent(activity, BookDetailAct::class.java)
                    i.putExtra("book_id", data.id)
                    startActivity(i)
                }
                3 -> {
                    val data = adapter.listData[position] as SearchMultimediaModel.Data
                    val i = Intent(activity, AudioDetailStreamAct::class.java)
                    i.putExtra("media_id", data.id)
                    startActivity(i)
                }
                4 -> {
                    val data = adapter.listData[position] as SearchMultimediaModel.Data
                    val i = Intent(activity, VideoDetailAct::class.java)
                    i.putExtra("media_id", data.id)
                    startActivity(i)
                }
                5->{
                    val data = if(position == -1){
                        adapter.listData[position + 1] as ProfileModel.Data
                    }else{
                        adapter.listData[position] as ProfileModel.Data
                    }
                    // The Intent is built with the application context but started through the
                    // fragment, so it runs in this activity's task.
                    val intentProfile = Intent(MocoApp.appContext, ProfileAct::class.java)
                    intentProfile.putExtra(
                        "user_id",
                        data.id
                    )
                    startActivity(intentProfile)
                }
            }
        }
        if (action == 1) {
            when (loadFrom) {
                1 -> {
                    // The share URL is the configured web base plus "book/" plus the id, so id 42
                    // gives base + "book/42". Audio and video use "audio/" and "video/" the same
                    // way.
                    val data = adapter.listData[position] as BookModel
                    showOptionMenu(
                        position,
                        AppConfig.edooWebUrl + "book/" + data.id,
                        data.bookTitle
                    )
                }
                3 -> {
                    val data = adapter.listData[position] as SearchMultimediaModel.Data
                    showOptionMenu(
                        position,
                        AppConfig.edooWebUrl + "audio/" + data.id,
                        data.mediaTitle
                    )
                }
                4 -> {
                    val data = adapter.listData[position] as SearchMultimediaModel.Data
                    showOptionMenu(
                        position,
                        AppConfig.edooWebUrl + "video/" + data.id,
                        data.mediaTitle
                    )
                }
            }
        }

        // The unfollow confirmation deletes by the row's followId, marks the row unfollowed right
        // away and redraws the whole list. The reply with code 22 later reloads the first page.
        if (action == 4){
            val data = if(position == -1){
                adapter.listData[position + 1] as ProfileModel.Data
            }else{
                adapter.listData[position] as ProfileModel.Data
            }
            val titleString = resources.getString(R.string.profile_info_user_unfollow_title)
            val descString = resources.getString(R.string.profile_info_user_unfollow_desc, data.name)
            val positiveString = resources.getString(R.string.profile_info_user_unfollow_confirm)
            val negativeString = resources.getString(R.string.profile_info_user_follow_cancel)
            bottomSheet = BottomSheetWithIcon.newInstance(titleString, descString, positiveString, negativeString,false, data.avatarUrl, data.name)
            bottomSheet?.listener = object : BottomSheetWithIcon.OnClickListener {
                override fun onYes() {
                    deleteUserFollow(data.followId)
                    if(position == -1)(adapter.listData[position + 1] as ProfileModel.Data).followed = false
                     else (adapter.listData[position] as ProfileModel.Data).followed = false
                    adapter.notifyDataSetChanged()
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
                override fun onCancel() {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
            }
            if (bottomSheet != null) {
                bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
            }
        }

        // The follow confirmation sends the follow request and reloads the first page at once. A
        // second reload follows when the code 21 reply arrives.
        if (action == 3){
            val data = if(position == -1){
                adapter.listData[position + 1] as ProfileModel.Data
            }else{
                adapter.listData[position] as ProfileModel.Data
            }
            val titleString = resources.getString(R.string.profile_info_user_follow_title)
            val descString = resources.getString(R.string.profile_info_user_follow_desc, data.name)
            val positiveString = resources.getString(R.string.profile_info_user_follow_confirm)
            val negativeString = resources.getString(R.string.profile_info_user_follow_cancel)
            bottomSheet = BottomSheetWithIcon.newInstance(titleString, descString, positiveString, negativeString,true, data.avatarUrl, data.name)
            bottomSheet?.listener = object : BottomSheetWithIcon.OnClickListener {
                override fun onYes() {
                        createUserFollow(data.id.toString())
                    getData(query, false, firstOpen)
                        bottomSheet?.dismiss()
                        bottomSheet = null
                }
                override fun onCancel() {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
            }
            if (bottomSheet != null) {
                bottomSheet?.show(childFragmentManager, bottomSheet?.tag)

            }
        }
    }



    /**
     * Zeroes paging, so a first page requests from offset 0 and no load-more fires until the reply
     * sets total.
     */
    private fun reset() {
        offset = 0
        total = 0
    }

    /**
     * Builds the body {"data":{"type":"user_followers","attributes":{"user_id":...,
     * "follower_id":...}}}. The follower id is the stored "user_id" preference, or "" when none is
     * saved. The request is sent with code 21.
     */
    private fun createUserFollow(userId: String){
        //parent
        val parentObject = JsonObject()
        //child 1
        val childObject1 = JsonObject()
        childObject1.addProperty(
            "user_id",
            userId
        )
        childObject1.addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))

        //child 2
        val childObject2 = JsonObject()
        childObject2.addProperty("type", "user_followers")
        childObject2.add("attributes", childObject1)
        parentObject.add("data", childObject2)
        userFollowViewModel.createUserFollow(21, parentObject)
    }

    /**
     * Callers pass the follow record's id, not the user's id. Code 22 brings the reply to the
     * unfollow-success branch.
     */
    private fun deleteUserFollow(userId: String?){
        userFollowViewModel.deleteUserFollow(22, userId)
    }

    /**
     * Picks the menu resource and the anchor view for the mode: share and recommend for books,
     * share only for audio and video. Menu items whose feature flags are false in boolean
     * resources are passed as disabled.
     */
    private fun showOptionMenu(position: Int, url: String?, title: String?) {


        var menu: Int? = null
        var ivMore: View? = null
        if (loadFrom == 1) {
            menu = R.menu.menu_share_and_recommend
            // The anchor is the more button inside the view holder currently laid out at that
            // position.
            ivMore = binding.rvSearch.findViewHolderForLayoutPosition(position)?.itemView
                ?.findViewById(R.id.iv_more_book_search)

        }
        if (loadFrom == 3) {
            menu = R.menu.menu_share_search
            ivMore = binding.rvSearch.findViewHolderForLayoutPosition(position)?.itemView
                ?.findViewById(R.id.iv_more_audio_search)
        }
        if (loadFrom == 4) {
            menu = R.menu.menu_share_search
            ivMore = binding.rvSearch.findViewHolderForLayoutPosition(position)?.itemView
                ?.findViewById(R.id.iv_more_video_search)
        }

        val disableMenu = arrayListOf<Int>()

        if (context?.resources?.getBoolean(R.bool.share_url_feature) == false){
            disableMenu.add(R.id.menu_share)
        }

        if (context?.resources?.getBoolean(R.bool.social_friendship_feature) == false){
            disableMenu.add(R.id.menu_recommend)
        }

        setPopupMenu(requireActivity(), ivMore!!, menu!!, disableMenu) { menuItem ->
            when (menuItem.itemId) {
                // Copies only author, id, title and cover into a new JSON object and parses it
                // with Gson into a fresh BookModel. The recommendation screen therefore receives
                // just those fields, with content_type 1.
                R.id.menu_recommend -> {
                    val model = adapter.listData[position] as BookModel
                    val newModel = JSONObject()
                    newModel.put("book_author", model.authorName)
                    newModel.put("book_id", model.id)
                    newModel.put("id", model.id)
                    newModel.put("book_title", model.bookTitle)
                    newModel.put("cover_url", model.coverUrl)
                    val bookModel = Gson().fromJson(newModel.toString(), BookModel::class.java)
                    val i = Intent(requireActivity(), ContentAddRecommendationUserAct::class.java)
                    i.putExtra("content_type", 1)
                    i.putExtra("book", bookModel)
                    startActivity(i)
                }
                // Formats the share_content string with the URL, the app name and the fixed
                // package string, then shares it with the row title.
                R.id.menu_share -> {
                    val link = getString(
                        R.string.share_content,
                        url!!,
                        getApplicationName(requireActivity()),
                        "mam.reader.ismspohuwato"
                    )
                    shareLinkOrText(requireActivity(), link, title!!)
                }
            }
        }
    }
}
