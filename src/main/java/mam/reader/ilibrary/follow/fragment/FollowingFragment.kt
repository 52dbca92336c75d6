/*
 * Shows the signed-in user's following list, with name search, swipe-to-refresh, paging and
 * unfollow through a confirmation bottom sheet. initView wires the views and sends the first-page
 * request. Results arrive on the view model's response LiveData, where an integer code picks the
 * handling: 1 replaces the list, 3 appends a page, 2 reports an unfollow, 0 closes the sheet and
 * -1 drives the refresh spinner. offset, limit and total are shared by the first-page handler, the
 * load-more callback and refresh. Notifications tagged "following" trigger a refresh, and this
 * screen sends its own "follower" and "update_following" notifications.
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
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.FragmentFollowingBinding
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.adapter.UserFollowAdapter
import mam.reader.ilibrary.profile.userfollow.UserFollowAct
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ismspohuwato.R

class FollowingFragment : BaseBindingFragment(), OnClickListener,
    BottomSheetWithIcon.OnClickListener {
    private val userFollowViewModel: UserFollowViewModel by viewModels()
    /**
     * Start index for the next request. refresh resets it to 0, the first page sets it to limit,
     * and each appended page adds limit.
     */
    private var offset = 0
    private var limit = 20
    /**
     * Row count taken from the first page's meta. loadMore compares offset against it to decide
     * whether more pages exist.
     */
    private var total = 0
    private lateinit var userFollowAdapter: UserFollowAdapter
    /**
     * position and button are stored by onClick so that callConfirmDialog and onYes act on the
     * same row.
     */
    private var position = 0
    private var button = 0
    private val compositeDisposable = CompositeDisposable()
    /**
     * null until the first request, which turns it into "". The empty string means no search, and
     * anything else is the JSON filter built from the search box.
     */
    private var filter: String? = null
    private var bottomSheet: BottomSheetWithIcon? = null
    /**
     * Makes sure "update_following" is sent only after the first page result this fragment
     * instance gets, not after later refreshes.
     */
    private var updateProgress = false

    private val binding: FragmentFollowingBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun unbindFragment() {
    }

    /**
     * setupRvFollowing must run before getResponse and loadMore, because both use the lateinit
     * adapter.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initSwipeRefresh()
        setupRvFollowing()
        getUserFollowingList()
        initNotify()
        initOnClick()
        getResponse()
        loadMore()
    }

    private fun initOnClick() {
        binding.icSearchUserTabFollowing.setOnClickListener {
            if (binding.etSearchUserTabFollowing.text.toString().isEmpty()) toast(requireContext(), getString(R.string.message_key_search_required))
            else {
                // Typing "ann" gives {"users.name":{"ilike":"%ann%"}}, with the typed text wrapped
                // in % on both sides.
                filter = JsonObject().apply {
                    add("users.name", JsonObject().apply {
                        addProperty("ilike", "%${binding.etSearchUserTabFollowing.text}%")
                    })
                }.toString()
                refresh()
            }
        }

        binding.etSearchUserTabFollowing.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (binding.etSearchUserTabFollowing.text.toString().isEmpty()) toast(requireContext(), getString(R.string.message_key_search_required))
                else {
                    filter = JsonObject().apply {
                        add("users.name", JsonObject().apply {
                            addProperty("ilike", "%${binding.etSearchUserTabFollowing.text}%")
                        })
                    }.toString()
                    refresh()
                }
            }
            // Returning false leaves the keyboard's default handling of the action in place.
            return@setOnEditorActionListener false
        }

        binding.tvLinkToFollow.setOnClickListener {
            val intent = Intent(requireActivity(), UserFollowAct::class.java)
            intent.putExtra("load_from", 9)
            startActivity(intent)
        }
    }

    private fun initSwipeRefresh() {
        binding.incRvFollowing.swipeRv.setOnRefreshListener {
            // Clearing the filter makes a swipe reload the whole list, even while a search is
            // showing.
            filter = ""
            refresh()
        }
    }

    private fun setupRvFollowing() {
        userFollowAdapter = UserFollowAdapter(8)
        binding.incRvFollowing.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = userFollowAdapter

        }

        userFollowAdapter.onClickListener = this
    }

    private fun getUserFollowingList() {
        // The first argument is the response code that getResponse branches on. This call uses 1
        // (first page), the next-page call uses 3 and unfollow uses 2.
        if (filter == null) filter = ""
        userFollowViewModel.getUserFollowingList(
            1, PreferenceManager.getInstance().getString("user_id", "").toString(),
            filter!!, limit, offset, "users.name "
        )
    }

    private fun getUserFollowingListMore() {
        // Uses the current offset and filter unchanged, so the next page keeps the same search.
        userFollowViewModel.getUserFollowingList(
            3, PreferenceManager.getInstance().getString("user_id", "").toString(),
            filter, limit, offset, "users.name "
        )
    }

    private fun deleteUserFollow(userFollowId: String?): Job {
        return userFollowViewModel.deleteUserFollow(2, userFollowId)
    }


    private fun getResponse() {
        // -1: loading state, 0: close the dialog, 1: first page, 2: unfollow done, 3: next page
        userFollowViewModel.response.observe(viewLifecycleOwner) { helper ->
            when (helper.code) {
                1 -> setupUserFollowAdapter(helper.response as UserFollowListModel)
                2 -> {
                    requireActivity().snackBar(
                        requireActivity().findViewById(android.R.id.content),
                        resources.getString(R.string.unfollow_success)
                    )
                    sendNotify("follower", true)
                }
                3 -> {
                    val data = helper.response as UserFollowListModel
                    // offset only moves forward when a page actually arrives, so a request that
                    // never answers does not skip rows.
                    offset += limit
                    userFollowAdapter.apply {
                        setLoaded()
                        addData(data.data)
                    }
                }
                0 -> {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }
                -1 ->
                    if (!userFollowAdapter.getLoadMore())
                        binding.incRvFollowing.run {
                            swipeRv.isRefreshing = helper.response as Boolean
                        }
            }
        }
    }

    private fun setupUserFollowAdapter(userFollowModel: UserFollowListModel) {
        // Holds true when the list is empty, which is the opposite of what its name suggests.
        val data = userFollowModel.data.isEmpty()
        if (!data) {
            binding.llEmpty.visibility = View.GONE
            binding.incEmptyDataSearch.vDataNotFound.visibility = View.GONE
            binding.vSearchUserTabFollow.visibility = View.VISIBLE
            binding.incRvFollowing.swipeRv.visibility = View.VISIBLE
            // Throws if the response has no meta or no total.
            total = userFollowModel.meta?.total!!
            userFollowAdapter.apply {
                loadMore(false)
                setDatas(userFollowModel.data)
                swipeRefresh(false)
            }
            // The next page starts right after the first one. With limit 20, the next request uses
            // offset 20.
            offset = limit
        } else {
            // With a search active, only the "not found" view is shown and the search bar stays,
            // so the query can be changed. Without a search, the search bar and the list are
            // hidden behind the empty view.
            if (filter!!.isNotEmpty())
                binding.incEmptyDataSearch.vDataNotFound.visibility = View.VISIBLE
            else {
                binding.llEmpty.visibility = View.VISIBLE
                binding.vSearchUserTabFollow.visibility = View.GONE
                binding.incRvFollowing.swipeRv.visibility = View.GONE
            }
        }
        if (!updateProgress) {
            updateProgress = true
            sendNotify("update_following", true)
        }
    }

    private fun loadMore() {
        binding.incRvFollowing.rvContent.run {
            userFollowAdapter.addSupportLoadMore(this, 1) {
                // Pages are requested only while the offset is below the total. With a total
                // of 45, pages load at offsets 20 and 40, then offset 60 stops it.
                if (offset < total) {
                    userFollowAdapter.setLoading()
                    getUserFollowingListMore()
                }
            }
        }
    }

    override fun onClick(position: Int, button: Int) {
        // Button 3 opens that user's profile. Any other button value asks for confirmation to
        // unfollow.
        val userData = userFollowAdapter.listData[position] as ProfileModel.Data
        this.position = position
        this.button = button
        if (button != 3)
            callConfirmDialog()
        else
            startActivity(
                Intent(requireActivity(), ProfileAct::class.java).putExtra("user_id", userData.id)
            )
    }

    private fun refresh() {
        offset = 0
        userFollowAdapter.swipeRefresh(true)
        // During a search the old rows are cleared at once, so they do not stay on screen while
        // the filtered request runs.
        if (filter!!.isNotEmpty())
            userFollowAdapter.setDatas(emptyList())
        getUserFollowingList()
        userFollowAdapter.notifyItemRangeChanged(0, userFollowAdapter.listData.size)
    }

    private fun callConfirmDialog() {
        val userData = userFollowAdapter.listData[position] as ProfileModel.Data
        bottomSheet = BottomSheetWithIcon.newInstance(
            resources.getString(R.string.profile_info_user_unfollow_title),
            resources.getString(R.string.profile_info_user_unfollow_desc, userData.name),
            resources.getString(R.string.profile_info_user_unfollow_confirm),
            resources.getString(R.string.profile_info_user_follow_cancel),
            false,
            userData.avatarUrl,
            userData.name
        )
        bottomSheet?.listener = this
        if (bottomSheet != null) bottomSheet?.show(
            childFragmentManager, bottomSheet?.tag
        )
    }

    override fun onYes() {
        val id =
            ((userFollowAdapter.listData?.get(position)) as ProfileModel.Data).followId
        // The row is removed locally right away, without waiting for code 2 from the deletion.
        deleteUserFollow(id)
        userFollowAdapter.apply {
            this.listData.removeAt(position)
            this.notifyItemRemoved(position)
            // Rebinds the rows after the removed one so their stored positions match the shortened
            // list.
            this.notifyItemRangeChanged(position, this.listData.size)
        }
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private fun initNotify() {
        getNotify(compositeDisposable) {
            // Refreshes only when the "following" notification carries true.
            if (it.TAG == "following") if (it.response as Boolean) refresh()
        }
    }

    override fun onDestroyView() {
        // Clears the notification subscription together with the view, so no refresh runs against
        // a destroyed binding.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    companion object

}
