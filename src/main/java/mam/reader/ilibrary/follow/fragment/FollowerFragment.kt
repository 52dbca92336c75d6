/*
 * Shows the signed-in user's followers in a paged, searchable list and lets them follow or
 * unfollow each one after a bottom-sheet confirmation. Every request goes through
 * UserFollowViewModel with a request code: 1 creates a follow, 2 loads the first page or reloads
 * one, 3 deletes a follow and 4 loads the next page. A single observer in getResponse handles each
 * reply by its code, and -1 carries the loading flag. The paging fields (offset, total, limit) and
 * the selected row (position, button, isFollow) are shared by the click handlers, the dialog
 * callbacks and that observer.
 */
package mam.reader.ilibrary.follow.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.FragmentFollowerBinding
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.adapter.UserFollowAdapter
import mam.reader.ilibrary.profile.userfollow.UserFollowAct
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ismspohuwato.R
import kotlin.math.ceil

/**
 * Receives row clicks from UserFollowAdapter through onClick, and the confirm or cancel choice
 * from BottomSheetWithIcon through onYes and onCancel.
 */
class FollowerFragment: BaseBindingFragment(), OnClickListener,
    BottomSheetWithIcon.OnClickListener {

    private val binding: FragmentFollowerBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun unbindFragment() { }

    /**
     * Holds the subscription made in initNotify and is cleared in onDestroyView.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val userFollowViewModel: UserFollowViewModel by viewModels()

    private var bottomSheet: BottomSheetWithIcon? = null

    /**
     * isFollow is set by onYes after a follow and is read when the next code-2 reply arrives;
     * position and button record the last row clicked and which of its buttons was pressed.
     */
    private var isFollow: Boolean = false
    private var position: Int = 0
    private var button: Int = 0

    /**
     * Makes sure "update_follower" is sent only once for each fragment instance, on the first list
     * result.
     */
    private var updateProgress: Boolean = false

    private var limit: Int = 20
    private var offset: Int = 0
    private var total: Int = 0
    /**
     * Stays null until the first request, where it becomes ""; an empty string means no search.
     */
    private var filter: String? = null

    /**
     * setupRvFollower must run before the list request, the observer and loadMore, because all of
     * them use userFollowAdapter.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initSwipeRefresh()
        setupRvFollower()
        getUserFollowerList()
        initNotify()
        initOnClick()
        getResponse()
        loadMore()
    }

    private fun initOnClick() {
        binding.icSearchUserTabFollower.setOnClickListener {
            // With the text "ann" the filter becomes {"users.name":{"ilike":"%ann%"}}, and refresh
            // then reloads from offset 0.
            if (binding.etSearchUserTabFollower.text.toString().isEmpty()) toast(requireContext(), getString(R.string.message_key_search_required))
            else {
                val filter = JsonObject()
                val search = JsonObject()
                search.addProperty("ilike", "%${binding.etSearchUserTabFollower.text}%")
                filter.add("users.name", search)
                this.filter = filter.toString()
                refresh()
            }
        }
        binding.etSearchUserTabFollower.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (binding.etSearchUserTabFollower.text.toString().isEmpty()) toast(requireContext(), getString(R.string.message_key_search_required))
                else {
                    val filter = JsonObject()
                    val search = JsonObject()
                    search.addProperty("ilike", "%${binding.etSearchUserTabFollower.text}%")
                    filter.add("users.name", search)
                    this.filter = filter.toString()
                    refresh()
                }
            }
            // Returning false leaves the keyboard's own handling of the action in place.
            return@setOnEditorActionListener false
        }
        binding.tvLinkToFollow.setOnClickListener {
            val intent = Intent(requireActivity(), UserFollowAct::class.java)
            intent.putExtra("load_from", 9)
            startActivity(intent)
        }
    }

    private lateinit var userFollowAdapter: UserFollowAdapter
    private fun setupRvFollower() {
        userFollowAdapter = UserFollowAdapter(7)
        binding.incRvFollower.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = userFollowAdapter
        }
        // Row clicks from the adapter arrive in onClick.
        userFollowAdapter.onClickListener = this@FollowerFragment
    }

    private fun initSwipeRefresh() {
        binding.incRvFollower.swipeRv.setOnRefreshListener {
            // Pulling to refresh drops any search, so the whole list loads again.
            filter = ""
            refresh()
        }
    }

    /**
     * Sends {"data":{"type":"user_followers","attributes":{...}}}, which makes the current user
     * the follower of the tapped user; the reply comes back as code 1.
     */
    private fun createUserFollow(id: String) {
        val userFollowParam = JsonObject()
        userFollowParam.addProperty("user_id", id)
        userFollowParam.addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))

        val params = JsonObject()
        params.addProperty("type", "user_followers")
        params.add("attributes", userFollowParam)

        val body = JsonObject()
        body.add("data", params)

        userFollowViewModel.createUserFollow(1, body)
    }

    private fun getUserFollowerList() {
        if (filter == null) filter = ""
        // This query and getUserFollowerListMore differ only in the request code, 2 here and 4
        // there. The observer uses that code to choose between replacing the list and appending to
        // it.
        userFollowViewModel.getUserFollowerList(2, PreferenceManager.getInstance().getString("user_id", "").toString(), filter!!, limit, offset, "users.name ")
    }

    private fun getUserFollowerListMore() {
        if (filter == null) filter = ""
        userFollowViewModel.getUserFollowerList(4, PreferenceManager.getInstance().getString("user_id", "").toString(), filter!!, limit, offset, "users.name ")
    }

    private fun deleteUserFollow(id: String?) {
        userFollowViewModel.deleteUserFollow(3, id)
    }

    private fun getResponse() {
        userFollowViewModel.response.observe(viewLifecycleOwner) { response ->
            when (response.code) {
                -1 -> {
                    // During a next-page load the pull spinner is left alone, so only the
                    // adapter's loading row shows.
                    if (!userFollowAdapter.loadMore) binding.incRvFollower.swipeRv.isRefreshing = response.response as Boolean
                }
                1 -> {
                    // isFollow is still true here, so the code-2 reply from this reload patches
                    // the tapped row instead of replacing the list.
                    refreshDataPosition()
                    sendNotify("following", true)
                    snackBar(requireActivity(), requireActivity().findViewById(android.R.id.content), resources.getString(R.string.follow_success))
                }

                2 -> {
                    val data = response.response as UserFollowListModel
                    // The reply to a follow's reload only updates one row; any other code-2 reply
                    // rebuilds the list.
                    if (isFollow) {
                        updateUserFollowAdapter(data)
                        isFollow = false
                    } else setupUserFollowAdapter(data)
                }

                4 -> {
                    val data = response.response as UserFollowListModel
                    // offset grows only after the page arrives, so a failed page (code 0) is
                    // requested again at the same offset.
                    offset += limit
                    userFollowAdapter.setLoaded()
                    userFollowAdapter.addData(data.data)
                }

                // The row was already switched to unfollowed in onYes, so nothing needs reloading
                // here.
                3 -> {
                    snackBar(requireActivity(), requireActivity().findViewById(android.R.id.content), resources.getString(R.string.unfollow_success))
                    sendNotify("following", true)
                }

                0 -> {
                    // A follow (or its reload) that failed: the list is read again whole, so the
                    // row shows what the server holds.
                    if (isFollow) refresh()
                    // A next page that failed: its loading row is removed, so paging goes on.
                    userFollowAdapter.setLoaded()
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
            }
        }
    }

    private fun setupUserFollowAdapter(data: UserFollowListModel) {
        if (data.data.isNotEmpty()) {
            binding.llEmpty.visibility = View.GONE
            binding.incEmptyDataSearch.vDataNotFound.visibility = View.GONE
            binding.vSearchUserTabFollow.visibility = View.VISIBLE
            binding.incRvFollower.swipeRv.visibility = View.VISIBLE

            // Fails with an exception if the reply lacks meta or total. offset is set to limit
            // because the first page has now been shown.
            total = data.meta?.total!!
            userFollowAdapter.loadMore(false)
            userFollowAdapter.setDatas(data.data)
            userFollowAdapter.swipeRefresh(false)
            offset = limit
        } else {
            // An empty search result shows the not-found view and keeps the search bar. An empty
            // list with no search hides both the search bar and the list.
            if (filter!!.isNotEmpty()) binding.incEmptyDataSearch.vDataNotFound.visibility = View.VISIBLE
            else {
                binding.llEmpty.visibility = View.VISIBLE
                binding.vSearchUserTabFollow.visibility = View.GONE
                binding.incRvFollower.swipeRv.visibility = View.GONE
            }
        }
        if (!updateProgress) {
            updateProgress = true
            sendNotify("update_follower", true)
        }
    }

    private fun updateUserFollowAdapter(data: UserFollowListModel) {
        // Finds the tapped user in the reloaded page and copies its followId, so that a later
        // unfollow can delete that follow. Payload 4 asks the adapter for a partial rebind.
        val follower = (userFollowAdapter.listData[position]) as ProfileModel.Data
        for (item in data.data) {
            if (item.id != follower.id) continue
            log("Follow", "USER ID ${item.id}")
            follower.followId = item.followId
            userFollowAdapter.notifyItemChanged(position, 4)
            break
        }
    }

    private fun loadMore() {
        userFollowAdapter.addSupportLoadMore(binding.incRvFollower.rvContent, 1) {
            // Requests another page while offset is below total. With total 45 and limit 20,
            // pages load at offsets 20 and 40.
            if (offset < total) {
                userFollowAdapter.setLoading()
                getUserFollowerListMore()
            }
        }
    }

    /**
     * Button 3 opens the user's profile; any other button opens the confirm sheet, which reads the
     * stored position and button.
     */
    override fun onClick(position: Int, button: Int) {
        val data = (userFollowAdapter.listData[position]) as ProfileModel.Data
        this.position = position
        this.button = button
        if (button == 3) {
            startActivity(Intent(requireActivity(), ProfileAct::class.java).putExtra("user_id", data.id))
        } else callConfirmDialog()
    }

    private fun refresh() {
        offset = 0
        isFollow = false
        // Clears offset and isFollow so the code-2 reply rebuilds the list from the first page.
        // The old rows are cleared only while a search is active.
        userFollowAdapter.swipeRefresh(true)
        if (filter!!.isNotEmpty()) { userFollowAdapter.setDatas(emptyList()) }
        getUserFollowerList()
        userFollowAdapter.notifyItemRangeChanged(0, userFollowAdapter.listData.size)
    }

    private fun refreshDataPosition() {
        // Reload only the page that holds the changed item
        val dataPosition: Double = (position + 1).toDouble() / limit
        val currentPage = ceil(dataPosition).toInt()
        // Position 0 gives ceil(1/20)=1 and offset 0; position 19 gives ceil(20/20)=1 and offset
        // 0; position 20 gives ceil(21/20)=2 and offset 2*20-20=20.
        val newOffset = if (currentPage > 1) (currentPage * limit) - limit else (currentPage - 1)
        userFollowViewModel.getUserFollowerList(2, PreferenceManager.getInstance().getString(
            "user_id", "").toString(), filter!!, limit, newOffset, "users.name")
    }

    private fun callConfirmDialog() {
        val follower = (userFollowAdapter.listData[position]) as ProfileModel.Data
        // Button 1 opens the follow sheet with the flag set to true and button 2 opens the
        // unfollow sheet with it set to false. Any other value shows nothing, and both sheets use
        // the same cancel label.
        when (button) {
            1 -> {
                bottomSheet = BottomSheetWithIcon.newInstance(resources.getString(R.string.profile_info_user_follow_title),
                        resources.getString(R.string.profile_info_user_follow_desc, follower.name),
                        resources.getString(R.string.profile_info_user_follow_confirm),
                        resources.getString(R.string.profile_info_user_follow_cancel), true, follower.avatarUrl, follower.name
                )
                bottomSheet?.listener = this
                bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
            }
            2 -> {
                bottomSheet = BottomSheetWithIcon.newInstance(resources.getString(R.string.profile_info_user_unfollow_title),
                        resources.getString(R.string.profile_info_user_unfollow_desc, follower.name),
                        resources.getString(R.string.profile_info_user_unfollow_confirm),
                        resources.getString(R.string.profile_info_user_follow_cancel), false, follower.avatarUrl, follower.name
                )
                bottomSheet?.listener = this
                bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
            }
        }
    }

    override fun onYes() {
        // The row is changed locally before the server replies. If the request fails, the code-0
        // branch reloads the list for a follow, but there is no such rollback for an unfollow.
        val data = (userFollowAdapter.listData[position]) as ProfileModel.Data
        when (button) {
            1 -> {
                createUserFollow(data.id.toString())
                data.followed = true
                userFollowAdapter.notifyItemChanged(position, 4)
                // Marks the next code-2 response (the refetch after the follow) as an update for
                // the tapped row.
                isFollow = true
            }
            2 -> {
                // followId comes from the list data, or from updateUserFollowAdapter after a
                // follow made on this screen.
                deleteUserFollow(data.followId)
                data.followed = false
                userFollowAdapter.notifyItemChanged(position, 4)
            }
        }
        bottomSheet?.dismiss()
        // Dropping the reference means each click builds a new sheet, and later dismiss calls do
        // nothing.
        bottomSheet = null
    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private fun initNotify() {
        getNotify(compositeDisposable) {
            // Reloads the list when another screen sends "follower" with true.
            if (it.TAG == "follower" && (it.response as Boolean)) refresh()
        }
    }

    override fun onDestroyView() {
        // Clearing the subscription before the view is destroyed stops a later notification from
        // calling refresh on a view that no longer exists.
        compositeDisposable.clear()
        super.onDestroyView()
    }

}
