/*
 * Shows the school's teachers in a paged list that the user can search by name, sort by name, and
 * follow or unfollow. Every list request carries a request code: 1 loads a first or replacement
 * page and 2 appends the next page, while the list observer also receives code -1 for loading
 * state. The follow observer receives codes 3 and 4 after creating or deleting a follow. A follow
 * or unfollow goes through a confirmation bottom sheet; the tapped row and button are stored
 * first, and `isFollow` then reroutes the next code 1 reply so it patches that row instead of
 * replacing the list. The current `offset`, `filter` and `sort` are shared by every list request,
 * and the total from the latest first-page reply is shown as a disabled menu item.
 */
package mam.reader.ilibrary.teacher

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.activity.viewModels
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.TeacherListModel
import com.google.gson.JsonObject
import kotlin.math.ceil
import mam.reader.ilibrary.databinding.ActivityTeacherBinding
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ilibrary.teacher.adapter.TeacherListAdapter
import mam.reader.ilibrary.teacher.viewmodel.TeacherViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

/**
 * Acts as the row click listener for the adapter and as the confirm/cancel listener for the follow
 * bottom sheet, so both steps of a follow action come back here.
 */
class TeacherAct : BaseBindingActivity(), OnClickListener, BottomSheetWithIcon.OnClickListener {

    private val binding: ActivityTeacherBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Row index and button code from the last row tap, stored by `onClick` and read later by
     * `callConfirmDialog`, `onYes`, `updateUserFollowAdapter` and `refreshDataPosition`; a tap
     * must therefore come before the dialog callback.
     */
    private var position: Int = 0
    private var button: Int = 0
    private lateinit var menuItem: MenuItem
    private var sort: String? = null
    /**
     * Start index of the next page. It is set to `limit` after a first page and grows by `limit`
     * with each code 2 reply.
     */
    private var offset: Int = 0
    private var limit: Int = 20
    /**
     * Server-side item count taken from the reply meta; it bounds load-more and feeds the menu
     * title.
     */
    private var total: Int = 0
    /**
     * When true, the next code 1 reply updates only the selected row. It also keeps the swipe
     * spinner off during that background reload.
     */
    private var isFollow: Boolean = false
    private var bottomSheet: BottomSheetWithIcon? = null
    private lateinit var teacherListadapter: TeacherListAdapter
    private var isSearch: Boolean = false
    /**
     * Serialized name filter, or empty for no filter; each request path initializes it to empty
     * before first use.
     */
    private lateinit var filter: String
    private var isRefresh: Boolean = false

    private val teacherViewModel: TeacherViewModel by viewModels { ViewModelFactory.getInstance() }

    private val userFollowViewModel: UserFollowViewModel by viewModels { ViewModelFactory.getInstance() }

    override fun setLayout() = binding.root

    override fun setupUI(bundle: Bundle?) {
        val title = getString(R.string.label_teacher_title_bar)

        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
        initOnClick()
        initSwipeRefresh()
        initRecyclerView()
        // The observers are registered before the first request so that its reply and loading
        // state are not missed.
        getResponse()
        getTeacherList()
        loadMore()
    }

    private fun initOnClick() {
        binding.apply {
            icSortTeacher.setOnClickListener {
                popUpMenu()
            }

            icSearchTeacher.setOnClickListener {
                if (etSearchUserTeacher.text.toString().isEmpty()) {
                    val resource = getString(R.string.message_key_search_required)
                    toast(this@TeacherAct, resource)
                } else {
                    // Builds {"u.name":{"ilike":"%text%"}}, a case-insensitive substring match on
                    // the name; searching "ann" sends the pattern %ann%.
                    val filterAttr = JsonObject().apply {
                        addProperty("ilike", "%${etSearchUserTeacher.text}%")
                    }

                    val attr = JsonObject().apply {
                        add("u.name", filterAttr)
                    }

                    filter = attr.toString()
                    isSearch = true
                    refresh()
                }
            }

            etSearchUserTeacher.setOnEditorActionListener { v, actionId, event ->
                if (actionId == 3) {
                    if (etSearchUserTeacher.text.toString().isEmpty()) {
                        val resource = getString(R.string.message_key_search_required)
                        toast(this@TeacherAct, resource)
                    } else {
                        val filterAttr = JsonObject().apply {
                            addProperty("ilike", "%${etSearchUserTeacher.text}%")
                        }

                        val attr = JsonObject().apply {
                            add("u.name", filterAttr)
                        }

                        filter = attr.toString()
                        isSearch = true
                        refresh()
                    }
                }

                // Returning false leaves the key event unconsumed, so the keyboard's default
                // handling still runs.
                false
            }
        }
    }

    private fun getTeacherList() {
        if (!::filter.isInitialized) {
            filter = ""
        }

        val schoolId = PreferenceManager.getInstance().getString("school_id", "")
        // Code 1 sends the reply to the first-page handler, which replaces the adapter contents.
        teacherViewModel.getTeacherList(1, filter, limit, offset, sort, schoolId.toString(), null)
    }

    private fun getTeacherListMore() {
        if (!::filter.isInitialized) {
            filter = ""
        }

        val schoolId = PreferenceManager.getInstance().getString("school_id", "")
        // Code 2 sends the reply to the append handler, which advances `offset`.
        teacherViewModel.getTeacherList(2, filter, limit, offset, sort, schoolId.toString(), null)
    }

    private fun getUserCount() {
        // menuItem is only assigned in onPrepareOptionsMenu, which shows the count itself when the
        // list answers before the menu is prepared.
        if (!::menuItem.isInitialized) return
        menuItem.title = "${getString(R.string.follow_total, total.toString())}"
    }

    private fun initRecyclerView() {
        teacherListadapter = TeacherListAdapter()
        binding.incRvContent.apply {
            rvContent.layoutManager = LinearLayoutManager(this@TeacherAct)
            rvContent.adapter = teacherListadapter
            teacherListadapter.setOnClickListener(this@TeacherAct)
        }
    }

    /**
     * The position and button are kept in fields because the bottom sheet reports only yes or
     * cancel, not which row it was opened for.
     */
    override fun onClick(position: Int, button: Int) {
        this.position = position
        this.button = button
        callConfirmDialog()
    }

    private fun callConfirmDialog() {
        val data = teacherListadapter.getListData()[position] as TeacherListModel.Data
        // Button 1 opens a follow confirmation and button 2 an unfollow confirmation; any other
        // code opens nothing.
        when (button) {
            1 -> {
                val name = data.name
                val title = getString(R.string.profile_info_user_follow_title)
                val desc = getString(R.string.profile_info_user_follow_desc, name)
                val confirm = getString(R.string.profile_info_user_follow_confirm)
                val cancel = getString(R.string.profile_info_user_follow_cancel)
                bottomSheet = BottomSheetWithIcon.newInstance(title, desc, confirm, cancel, true, data.avatarUrl, name)
                // The sheet is kept in a field so that `onYes`, `onCancel` or a follow reply with
                // code 0 can dismiss it and drop the reference.
                bottomSheet?.listener = this
                bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
            }
            2 -> {
                val name = data.name
                val title = resources.getString(R.string.profile_info_user_unfollow_title)
                val desc = resources.getString(R.string.profile_info_user_unfollow_desc, name)
                val confirm = resources.getString(R.string.profile_info_user_unfollow_confirm)
                val cancel = resources.getString(R.string.profile_info_user_follow_cancel)
                bottomSheet = BottomSheetWithIcon.newInstance(title, desc, confirm, cancel, false, data.avatarUrl, name)
                bottomSheet?.listener = this
                bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
            }
        }
    }

    /**
     * Restarts from the first page with the current filter and sort. It shows the spinner, empties
     * the adapter and clears `isFollow` so the reply rebuilds the list instead of patching a row.
     */
    fun refresh() {
        isRefresh(true)
        offset = 0
        isFollow = false
        teacherListadapter.swipeRefresh(true)
        teacherListadapter.setDatas(emptyList())
        getTeacherList()
        // `total` is not reset here, so the menu keeps the previous count until the new reply
        // arrives.
        getUserCount()
        isRefresh = false
    }

    private fun initSwipeRefresh() {
        binding.apply {
            incRvContent.swipeRv.setOnRefreshListener {
                refresh()
            }
        }
    }

    private fun isRefresh(boolean: Boolean) {
        binding.apply {
            incRvContent.swipeRv.isRefreshing = boolean
        }
    }

    private fun getResponse() {
        teacherViewModel.response.observe(this) { data ->
            when (data.code) {
                1 -> {
                    val response = data.response as TeacherListModel
                    // A full first-page reply is handled in `setupUserFollowAdapter`. A
                    // follow-triggered reload reaches `updateUserFollowAdapter` once, after which
                    // the flag is cleared.
                    total = response.meta?.total!!
                    if (isFollow) {
                        updateUserFollowAdapter(response)
                        isFollow = false
                    } else {
                        setupUserFollowAdapter(response)
                    }
                }
                2 -> {
                    val response = data.response as TeacherListModel
                    // A page is appended and the offset moves on; with a limit of 20, offsets 20,
                    // 40, 60 and so on are requested in turn.
                    offset += limit
                    teacherListadapter.setLoaded()
                    teacherListadapter.addData(response.data as ArrayList)
                }
                -1 -> {
                    // Code -1 carries the ViewModel's loading flag as a Boolean.
                    val refreshing = data?.response as Boolean
                    val isLoadMore = teacherListadapter.getLoadMore()
                    // While a load-more is running, the adapter shows its own progress indicator,
                    // so the swipe spinner is left alone.
                    if (isLoadMore == false) {
                        if (refreshing == true && isFollow == false) {
                            isRefresh(true)
                        } else {
                            isRefresh(false)
                        }
                    }
                }
            }
        }

        userFollowViewModel.response.observe(this) { data ->
            when (data.code) {
                3 -> {
                    // After a follow is created, the row's page is reloaded to get the new
                    // `followId` that a later unfollow needs.
                    refreshDataPosition()
                    sendNotify("following", true)
                }
                4 -> {
                    sendNotify("following", true)
                }
                0 -> {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
            }
        }
    }

    private fun refreshDataPosition() {
        // Reload the page that contains the selected item
        val page = ceil((position + 1).toDouble() / limit).toInt()
        val refreshOffset = if (page > 1) {
            page * limit - limit
        } else {
            page - 1
        }

        val schoolId = PreferenceManager.getInstance().getString("school_id", "")
        if (!::filter.isInitialized) {
            filter = ""
        }

        // Code 1 is used while `isFollow` is still true from `onYes`, so this reply patches the
        // row instead of replacing the list.
        teacherViewModel.getTeacherList(1, filter, limit, refreshOffset, sort, schoolId.toString(), null)
    }

    private fun setupUserFollowAdapter(model: TeacherListModel) {
        if (model.data.isNotEmpty()) {
            // A non-empty page hides both empty views and shows the search bar and the list.
            binding.llEmpty.visibility = View.GONE
            binding.incEmptyDataSearch.vDataNotFound.visibility = View.GONE
            binding.vSearchTeacher.visibility = View.VISIBLE
            binding.incRvContent.swipeRv.visibility = View.VISIBLE

            total = model.meta?.total!!
            teacherListadapter.loadMore(false)
            teacherListadapter.setDatas(model.data as ArrayList)
            teacherListadapter.swipeRefresh(false)
            // One page has now been consumed, so the next load-more starts at `limit`.
            offset = limit
        } else {
            if (isSearch || filter.isNotEmpty()) {
                binding.incEmptyDataSearch.vDataNotFound.visibility = View.VISIBLE
            } else {
                binding.llEmpty.visibility = View.VISIBLE
                binding.vSearchTeacher.visibility = View.GONE
                binding.incRvContent.swipeRv.visibility = View.GONE
            }
        }
        // The search flag is cleared after the first reply. While a name filter is set, an empty
        // reply shows the "not found" view, and the list controls stay visible.
        isSearch = false
        getUserCount()
    }

    private fun updateUserFollowAdapter(model: TeacherListModel) {
        // The selected row is matched by id within the reloaded page, because the row's index in
        // that page differs from its index in the whole list.
        val data = teacherListadapter.getListData()[position] as TeacherListModel.Data
        for (user in model.data) {
            if (user.id == data.id) {
                log("Follow", "USER ID ${user.id}")
                // The new follow id is stored on the row object; `onYes` later passes it to the
                // delete request on unfollow.
                data.followId = user.followId
                // Payload 3 asks the adapter for a partial rebind of that row rather than a full
                // redraw.
                teacherListadapter.notifyItemChanged(position, 3)
                break
            }
        }
    }

    private fun loadMore() {
        binding.incRvContent.apply {
            teacherListadapter.addSupportLoadMore(rvContent, 1) {
                // Example with total 45 and limit 20: loads run at offsets 20 and 40, then offset
                // 60 exceeds 45 and loading stops.
                if ((offset) <= total) {
                    teacherListadapter.setLoading()
                    getTeacherListMore()
                }
            }
        }
    }

    private fun createTeacherFollow(id: String) {
        // Builds a JSON:API-style body,
        // {"data":{"type":"user_followers","attributes":{"user_id":…,"follower_id":…}}}, where the
        // follower is the signed-in user id from preferences.
        val attributes = JsonObject().apply {
            addProperty("user_id", id)
            addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))
        }

        val data = JsonObject().apply {
            addProperty("type", "user_followers")
            add("attributes", attributes)
        }

        val request = JsonObject().apply {
            add("data", data)
        }

        userFollowViewModel.createUserFollow(3, request)
    }

    private fun deleteUserFollow(id: String) {
        userFollowViewModel.deleteUserFollow(4, id)
    }

    override fun onYes() {
        val data = teacherListadapter.getListData()[position] as TeacherListModel.Data
        when (button) {
            1 -> {
                createTeacherFollow(data.id.toString())
                // The row is flipped to followed before the server replies, and the partial rebind
                // shows the new state at once.
                data.isFollowed = true
                teacherListadapter.notifyItemChanged(position, 3)
            }
            2 -> {
                deleteUserFollow(data.followId.toString())
                data.isFollowed = false
                teacherListadapter.notifyItemChanged(position, 3)
            }
        }
        // Marks the next code 1 list reply as a row update for `position`.
        isFollow = true
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_total_user_follow, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menuItem = menu.findItem(R.id.total_user)
        // The item only displays the count and cannot be tapped.
        menuItem.isEnabled = false
        // Fills in the count if a list reply arrived before the menu existed.
        getUserCount()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun popUpMenu() {
        val wrapper = ContextThemeWrapper(this, R.style.popup_text_black)
        val popUp = PopupMenu(wrapper, binding.icSortTeacher)
        popUp.inflate(R.menu.menu_sort_teacher_list)
        popUp.setOnMenuItemClickListener { menu ->
            when (menu?.itemId) {
                R.id.menu_sort_by_name -> {
                    // Sorting by name resets paging and reloads from the first page with the
                    // filter kept. Returning true below marks the click as handled.
                    sort = "u.name"
                    refresh()
                }
            }
            true
        }
        popUp.show()
    }

    override fun statusBarColor(): Int = R.color.mocoColorPrimary

    companion object
}
