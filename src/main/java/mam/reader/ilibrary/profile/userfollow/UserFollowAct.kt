/*
 * Shows a paged, searchable list of a user's followers (load_from 7), the users they follow (8) or
 * suggested friends (9), and lets the viewer follow or unfollow a row after confirming in a bottom
 * sheet. setupUI reads the extras, builds the adapter, fires the first page request and registers
 * scroll, click and response handlers. Every request goes through UserFollowViewModel, and its
 * response LiveData hands results back tagged with the numeric code each request passed. offset,
 * limit and total drive paging, while position and button carry the tapped row from onClick
 * through the dialog into onYes. The menu item showing total is redrawn by invalidating the
 * options menu.
 */
package mam.reader.ilibrary.profile.userfollow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.actionBarSize
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.ActivityUserFollowBinding
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.adapter.UserFollowAdapter
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ismspohuwato.R

class UserFollowAct : BaseBindingActivity(), OnClickListener,
    BottomSheetWithIcon.OnClickListener {
    //view model
    private val userFollowViewModel: UserFollowViewModel by viewModels()

    //extras
    private var loadFrom = 0
    /**
     * Only the follower and following requests read this; if the "user_id" extra is absent, those
     * calls throw because the property was never assigned.
     */
    private lateinit var userId: String
    /**
     * Stored from the extras but not read by any request shown here.
     */
    private var bookId: String? = null

    //views
    override fun setLayout(): View = binding.root
    private val binding: ActivityUserFollowBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Page size sent with every list request; paging and refreshDataPosition both step by this
     * value.
     */
    private var limit = 20
    /**
     * Start index of the next page to request: 0 on refresh, limit after the first page lands,
     * then raised by limit for each appended page.
     */
    private var offset = 0
    /**
     * Server-reported item count from the first page's meta; onYes lowers it locally when a row
     * leaves the list, and the menu title shows it.
     */
    private var total = 0
    /**
     * Row index and button id saved in onClick, because the dialog callbacks arrive later with no
     * arguments and read them back.
     */
    private var position = 0
    private var button = 0
    private lateinit var toolbarTitle: String
    private var bottomSheet: BottomSheetWithIcon? = null

    /**
     * Set after the first non-empty search and never cleared, so later empty results show the
     * search "not found" view instead of the per-type empty text.
     */
    private var isSearch = false
    /**
     * Set at the end of onYes so the next code-2 response patches the tapped row instead of
     * replacing the whole list; the first observer also skips the refresh spinner while it is set.
     */
    private var isFollow = false
    /**
     * Guards showToolbar and hideToolbar so a second call does not restart an animation in the
     * same direction; flipped when the animation starts, not when it ends.
     */
    private var toolbarHidden = false

    /**
     * JSON filter string sent with list requests; callApi defaults it to empty, and refresh
     * rebuilds it from the search box.
     */
    private lateinit var filter: String
    private var menu: Menu? = null
    private lateinit var userFollowAdapter: UserFollowAdapter

    override fun setupUI(savedInstanceState: Bundle?) {
        // Must run before setupToolbar, because toolbarTitle is only assigned inside callApi; a
        // load_from other than 7, 8 or 9 leaves it unset and the toolbar call would throw.
        setupUI()
        setupToolbar(
            binding.incLToolbar.toolbar.id,
            true,
            toolbarTitle,
            R.color.white,
            4f
        )
    }

    private fun setupUI() {
        // initExtras must come before setupRvFollow, since the adapter is constructed with
        // loadFrom, and before callApi, which picks the request from it.
        initExtras()
        initSwipeRefresh()
        setupRvFollow()
        callApi()
        recyclerViewOnScroll()
        initOnClick()
        getResponse()
    }

    private fun initExtras() {
        if (intent.extras != null) {
            if (intent.hasExtra("load_from")) loadFrom =
                intent.getIntExtra("load_from", 0)
            // The `!!` throws if the extra exists but holds null.
            if (intent.hasExtra("user_id")) userId = intent.getStringExtra("user_id")!!
            if (intent.hasExtra("book_id")) bookId = intent.getStringExtra("book_id")!!
        }
    }

    private fun initOnClick() {
        binding.btnSearchUserFollow.setOnClickListener {
            if (binding.etSearchUserFollow.text.toString().isEmpty()) {
                toast(
                    getString(R.string.message_key_search_required)
                )
            } else {
                // refresh builds the name filter from the box's current text and reloads from
                // offset 0.
                refresh()
                isSearch = true
            }
        }
        binding.etSearchUserFollow.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    if (binding.etSearchUserFollow.text.toString().isEmpty()) {
                        toast(
                            getString(R.string.message_key_search_required)
                        )
                    } else {
                        refresh()
                        isSearch = true
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
    }

    private fun callApi() {
        // Only the first call finds filter unset; it then fetches the unfiltered first page at
        // offset 0.
        if (!::filter.isInitialized) filter = ""
        when (loadFrom) {
            7 -> {
                toolbarTitle = resources.getString(R.string.label_follower)
                getUserFollowerList()
            }
            8 -> {
                toolbarTitle = resources.getString(R.string.label_following)
                getUserFollowingList()
            }
            9 -> {
                toolbarTitle = resources.getString(R.string.label_suggest_friend)
                getUserSuggestFriendList()
            }
        }
    }

    private fun initSwipeRefresh() {
        binding.incRvUserFollow.swipeRv.setOnRefreshListener {
            filter = ""
            refresh()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_total_user_follow, menu)
        this.menu = menu
        val item = menu.findItem(R.id.total_user)
        // Disabled so the item acts as a label; its text is set in onPrepareOptionsMenu.
        item.isEnabled = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Tells other screens to refresh their follow counts and suggestions before leaving.
            sendNotify("FollowCount", true)
            sendNotify("refreshSuggestFriend", true)
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRvFollow() {
        userFollowAdapter = UserFollowAdapter(loadFrom)
        binding.incRvUserFollow.rvContent.apply {
            layoutManager = LinearLayoutManager(this@UserFollowAct)
            adapter = userFollowAdapter
        }
        userFollowAdapter.onClickListener = this
        binding.incRvUserFollow.rvContent.setPadding(0, 0, 0, actionBarSize)
    }

    /**
     * Builds {"data":{"type":"user_followers","attributes":{"user_id":target,"follower_id":own
     * id}}}, taking the follower id from the user_id kept in PreferenceManager and falling back to
     * an empty string.
     */
    private fun createUserFollow(userId: String) {
        val attributes = JsonObject().apply {
            addProperty("user_id", userId)
            addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))
        }

        val data = JsonObject().apply {
            addProperty("type", "user_followers")
            add("attributes", attributes)
        }

        val newCreateUserFollowBody = JsonObject().apply { add("data", data) }

        userFollowViewModel.createUserFollow(1, newCreateUserFollowBody)
    }

    /**
     * Code 2 matches the branch in getResponse that either fills the list or patches one row;
     * results are sorted by "users.name".
     */
    private fun getUserFollowerList(): Job? {
        return userFollowViewModel.getUserFollowerList(
            2,
            userId,
            filter,
            limit,
            offset,
            "users.name"
        )
    }

    private fun getUserFollowingList(): Job? {
        return userFollowViewModel.getUserFollowingList(
            3,
            userId,
            filter,
            limit,
            offset,
            "users.name"
        )
    }

    /**
     * Uses the "u.name" key, matching the filter key refresh builds for suggestions (loadFrom 9).
     */
    private fun getUserSuggestFriendList(): Job? {
        return userFollowViewModel.getUserSuggestFriend(
            5,
            filter,
            limit,
            offset,
            "u.name"
        )
    }

    /**
     * Unfollowing deletes by the follow record's id, not the user's id, so followId must be
     * current; updateUserFollowAdapter refreshes it after a follow.
     */
    private fun deleteUserFollow(userId: String?): Job? {
        return userFollowViewModel.deleteUserFollow(
            4,
            userId
        )
    }

    /**
     * All three "More" requests share code 6, so one branch appends the page and advances offset
     * whatever the list type.
     */
    private fun getUserFollowerListMore(): Job? {
        return userFollowViewModel.getUserFollowerList(
            6,
            userId,
            filter,
            limit,
            offset,
            "users.name"
        )
    }

    private fun getUserFollowingListMore(): Job? {
        return userFollowViewModel.getUserFollowingList(
            6,
            userId,
            filter,
            limit,
            offset,
            "users.name"
        )
    }

    private fun getUserSuggestFriendListMore(): Job? {
        return userFollowViewModel.getUserSuggestFriend(
            6,
            filter,
            limit,
            offset,
            "u.name"
        )
    }

    /**
     * Two observers are attached to the same LiveData, and each receives every value. The first
     * handles codes 1 to 4, the second handles 5 and 6, and both react to 0 (error text) and -1
     * (loading flag).
     */
    private fun getResponse() {
        userFollowViewModel.response.observe(this) { helper ->
            val response = helper.response
            when (helper.code) {
                0 -> {
                    log("Error", response as String)
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
                -1 -> {
                    // During load-more, or after a follow in this observer, the swipe spinner is
                    // left alone so only the adapter's own loading row shows.
                    if (!userFollowAdapter.loadMore && !isFollow)
                        binding.incRvUserFollow.swipeRv.isRefreshing = response as Boolean

                }
                1 -> {
                    snackBar(findViewById(android.R.id.content),
                        resources.getString(R.string.follow_success))
                    // Only the followers list stays in place after a follow. The page holding the
                    // tapped row is fetched again (code 2), and because isFollow is now true, that
                    // response goes to updateUserFollowAdapter.
                    if (loadFrom == 7)
                        refreshDataPosition()
                }
                2 -> {
                    response as UserFollowListModel
                    if (isFollow) {
                        updateUserFollowAdapter(response)
                        isFollow =false
                    } else {
                        setupUserFollowAdapter(response)
                    }
                }
                3 -> setupUserFollowAdapter(response as UserFollowListModel)
                4 -> {
                    snackBar(findViewById(android.R.id.content),
                        resources.getString(R.string.unfollow_success))
                }
                else -> {}
            }
        }
        userFollowViewModel.response.observe(this) { helper ->
            val response = helper.response
            when (helper.code) {
                0 -> {
                    log("Error", response as String)
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
                5 -> {
                    setupUserFollowAdapter(response as UserFollowListModel)
                }
                -1 -> {
                    if (!userFollowAdapter.loadMore)
                        binding.incRvUserFollow.swipeRv.isRefreshing = response as Boolean
                }
                6 -> {
                    response as UserFollowListModel
                   // Advanced before appending. Example: after the first page offset is 20, the
                   // first extra page covers items 20–39, and offset becomes 40.
                   offset+= limit
                    // Clears the loading state that loadMore set, so the next scroll can request
                    // another page.
                    userFollowAdapter.setLoaded()
                    userFollowAdapter.addData(response.data as ArrayList<ProfileModel.Data>)
                }
                else ->{}
            }
        }
    }

    /**
     * Replaces the whole list with a first page. The `!!` on meta.total throws if a non-empty page
     * arrives without meta. offset becomes limit because items 0 to limit-1 are now shown.
     */
    private fun setupUserFollowAdapter(response: UserFollowListModel) {
        if (response.data.isNotEmpty()) {
            binding.llEmpty.visibility = View.GONE
            binding.incEmptyDataSearch.vDataNotFound.visibility = View.GONE
            total = response.meta?.total!!
            userFollowAdapter.loadMore(false)
            userFollowAdapter.setDatas(response.data)
            userFollowAdapter.swipeRefresh(false)
            offset = limit
            getUserCount()
        } else {
            // An empty result zeroes the count so the menu shows 0 before the empty view appears.
            total = 0
            getUserCount()
            if (isSearch) {
                binding.incEmptyDataSearch.vDataNotFound.visibility = View.VISIBLE
            } else {
                when (loadFrom) {
                    7 -> {
                        binding.llEmpty.visibility = View.VISIBLE
                        binding.tvEmptyData.text = getString(R.string.label_no_follower_data)
                    }
                    8 -> {
                        binding.llEmpty.visibility = View.VISIBLE
                        binding.tvEmptyData.text = getString(R.string.label_no_following_data)
                    }
                    9 -> {
                        binding.llEmpty.visibility = View.VISIBLE
                        binding.tvEmptyData.text = getString(R.string.label_no_suggest_friend_data)
                    }
                    else -> {
                        snackBar(findViewById(android.R.id.content),
                            resources.getString(R.string.label_data_not_found))
                    }
                }
            }
        }
    }

    /**
     * Finds the remembered row's user in the refetched page by id and copies its new followId, so
     * a later unfollow deletes the right record. Payload 4 asks for a partial rebind; if the id is
     * not on that page, nothing changes except the menu refresh.
     */
    private fun updateUserFollowAdapter(response: UserFollowListModel) {
        val data = userFollowAdapter.listData[position] as ProfileModel.Data
        for (item in response.data) {
            if (item.id == data.id) {
                log("Follow Data", "USER ID ${item.id}")
                data.followId = item.followId
                userFollowAdapter.notifyItemChanged(position, 4)
                break
            }
        }
        getUserCount()
    }

    /**
     * Button 3 opens the tapped user's profile. Any other button goes to the confirm dialog, which
     * only acts on 1 (follow) and 2 (unfollow).
     */
    override fun onClick(position: Int, button: Int) {
        val data = userFollowAdapter.listData[position] as ProfileModel.Data
        this.position = position
        this.button = button
        if (button == 3) {
            startActivity(
                Intent(
                    this@UserFollowAct,
                    ProfileAct::class.java
                ).putExtra("user_id", data.id)
            )
        } else {
            callConfirmDialog()
        }
    }

    private fun getUserCount() {
        // Makes the system call onPrepareOptionsMenu again, which rewrites the count title from
        // total.
        invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.total_user)?.title =
            getString(R.string.follow_total, total.toString())
        return true
    }

    /**
     * Resets paging and rebuilds the filter from the search box. Example: text "ana" gives
     * {"users.name":{"ilike":"%ana%"}}, and an empty box gives "%%". Suggestions use the "u.name"
     * key instead. The first page is then requested with offset 0.
     */
    private fun refresh() {
        offset = 0
        isFollow = false
        when (loadFrom) {
            7 -> {
                val jo = JsonObject()
                val jp = JsonObject()
                jp.addProperty("ilike", "%" + binding.etSearchUserFollow.text + "%")
                jo.add("users.name", jp)
                filter = jo.toString()
            }
            8 -> {
                val jo = JsonObject()
                val jp = JsonObject()
                jp.addProperty("ilike", "%" + binding.etSearchUserFollow.text + "%")
                jo.add("users.name", jp)
                filter = jo.toString()
            }
            9 -> {
                val jo = JsonObject()
                val jp = JsonObject()
                jp.addProperty("ilike", "%" + binding.etSearchUserFollow.text + "%")
                jo.add("u.name", jp)
                filter = jo.toString()
            }
        }
        userFollowAdapter.swipeRefresh(true)
        when (loadFrom) {
            7 -> getUserFollowerList()
            8 -> getUserFollowingList()
            9 -> getUserSuggestFriendList()
        }
        getUserCount()
    }

    private fun refreshDataPosition() {
        // Page number of the tapped row. Example with limit 20: position 25 gives ceil(26/20)=2
        // and an offset of 2*20-20=20, while position 5 gives page 1 and an offset of 0.
        val cPage: Int = Math.ceil((position + 1) / limit.toDouble()).toInt()
        // offset of the page containing the current position
        val pageOffset = if (cPage > 1) cPage * limit - limit else cPage - 1
        userFollowViewModel.getUserFollowerList(
            2,
            userId,
            filter,
            limit,
            pageOffset,
            "users.name"
        )
    }

    private fun loadMoreData() {
        when (loadFrom) {
            7 -> getUserFollowerListMore()
            8 -> getUserFollowingListMore()
            9 -> getUserSuggestFriendListMore()
        }
    }

    /**
     * Called on every downward scroll. The adapter receives the list view and the callback, which
     * requests the next page only while offset is below total.
     */
    private fun loadMore() {
        userFollowAdapter.addSupportLoadMore(
            binding.incRvUserFollow.rvContent,
            1
        ) {
            // Example with limit 20 and total 45: pages at offsets 20 and 40 are requested, then
            // offset becomes 60 and loading stops. With total 40, loading stops at offset 40.
            if (offset < total) {
                // Marks the adapter busy first; the code-6 branch calls setLoaded when the page
                // arrives.
                userFollowAdapter.setLoading()
                loadMoreData()
            }
        }
    }

    /**
     * Reads the remembered row and button. Button 1 builds the follow confirmation and 2 the
     * unfollow one; each differs in texts and the boolean flag, and both route the dialog's answer
     * back to onYes or onCancel here.
     */
    private fun callConfirmDialog() {
        val data = userFollowAdapter.listData[position] as ProfileModel.Data

        when (button) {
            1 -> {
                bottomSheet = BottomSheetWithIcon.newInstance(
                    resources.getString(R.string.profile_info_user_follow_title),
                    resources.getString(R.string.profile_info_user_follow_desc, data.name),
                    resources.getString(R.string.profile_info_user_follow_confirm),
                    resources.getString(R.string.profile_info_user_follow_cancel),
                    true,
                    data.avatarUrl,
                    data.name
                ).apply {
                    listener = this@UserFollowAct
                }
                bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
            }
            2 -> {
                bottomSheet = BottomSheetWithIcon.newInstance(
                    resources.getString(R.string.profile_info_user_unfollow_title),
                    resources.getString(R.string.profile_info_user_unfollow_desc, data.name),
                    resources.getString(R.string.profile_info_user_unfollow_confirm),
                    resources.getString(R.string.profile_info_user_follow_cancel),
                    false,
                    data.avatarUrl,
                    data.name
                ).apply {
                    listener = this@UserFollowAct
                }
                bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
            }
        }
    }

    /**
     * Updates the list before the server replies. On the followers list the row stays and only its
     * followed state flips. On the following and suggestion lists the row is removed, and the
     * range change rebinds the rows that moved up.
     */
    override fun onYes() {
        val data = userFollowAdapter.listData[position] as ProfileModel.Data
        when (button) {
            1 -> {
                createUserFollow("${data.id}")
                when (loadFrom) {
                    7 -> {
                        data.isFollowed = true
                        userFollowAdapter.notifyItemChanged(position, 4)
                    }
                    8, 9 -> {
                        userFollowAdapter.listData.removeAt(position)
                        userFollowAdapter.notifyItemRemoved(position)
                        userFollowAdapter.notifyItemRangeChanged(position, userFollowAdapter.listData.size)
                    }
                }
            }
            2 -> {
                deleteUserFollow(data.followId)
                when (loadFrom) {
                    7 -> {
                        data.isFollowed = false
                        userFollowAdapter.notifyItemChanged(position, 4)
                    }
                    8, 9 -> {
                        userFollowAdapter.listData.removeAt(position)
                        userFollowAdapter.notifyItemRemoved(position)
                        userFollowAdapter.notifyItemRangeChanged(position, userFollowAdapter.listData.size)
                    }
                }
            }
        }
        // The shown count drops by one where the row leaves the list (following, suggestions); a
        // follower stays a follower. Reaching zero reloads the list so the empty state is shown.
        if (loadFrom != 7) total--
        getUserCount()

        // Runs before isFollow is set below, so refresh's reset of that flag is overwritten; the
        // reload shows the empty state once the last row is gone.
        if(total == 0) refresh()


        // Also set after an unfollow, so any code-2 list that arrives next patches the saved row
        // instead of replacing the list.
        isFollow = true
        bottomSheet?.dismiss()
        bottomSheet = null

    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    /**
     * The notifications go out after the back navigation starts, the same pair the toolbar home
     * button sends.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendNotify("FollowCount", true)
        sendNotify("refreshSuggestFriend", true)
    }

    /**
     * Grows the toolbar height from 0 to the 56dp dimension over 250 ms, requesting layout on each
     * frame; only runs when the toolbar is currently hidden.
     */
    fun showToolbar() {
        if (toolbarHidden) {
            ValueAnimator.ofFloat(0.0f, resources.getDimension(R.dimen.distance_56dp)).apply {
                duration = 250L
                addUpdateListener {
                    binding.incLToolbar.toolbar.layoutParams.height =
                        (it.animatedValue as Float).toInt()
                    binding.incLToolbar.toolbar.requestLayout()
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        toolbarHidden = false
                    }
                })
                start()
            }
        }
    }

    /**
     * Mirror of showToolbar: shrinks the height from the 56dp dimension to 0 over 250 ms, only
     * when the toolbar is shown.
     */
    fun hideToolbar() {
        if (!toolbarHidden) {
            ValueAnimator.ofFloat(
                resources.getDimension(R.dimen.distance_56dp),
                0.0f
            ).apply {
                duration = 250L
                addUpdateListener {
                    binding.incLToolbar.toolbar.layoutParams.height =
                        (it.animatedValue as Float).toInt()
                    binding.incLToolbar.toolbar.requestLayout()
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        toolbarHidden = true
                    }
                })
                start()
            }
        }
    }

    /**
     * scrollY holds the last vertical delta. Dragging hides the toolbar. When scrolling stops, a
     * last movement downward keeps it hidden and resets scrollY, and anything else shows it again.
     */
    private fun recyclerViewOnScroll() {
        var scrollY = 0

        binding.incRvUserFollow.rvContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    hideToolbar()
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollY > 0) {
                        scrollY = 0
                        hideToolbar()
                    } else {
                        showToolbar()
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }


            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Positive dy means the list moved toward later items, the only direction that
                // should fetch more.
                if (dy > 0)
                    loadMore()
                scrollY = dy
            }
        })
    }
    override fun statusBarColor(): Int  = 0

    companion object{

    }
}
