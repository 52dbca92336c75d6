/*
 * Shows the pending join requests of one library, fetched through the view model in pages of limit
 * rows, and lets the user accept each one. initView wires search, swipe refresh, the list, one
 * response observer, the first fetch and scroll paging, and every result comes back to getResponse
 * keyed by the code sent with its request. The fields offset, total and filter are shared by
 * refresh, the paging listener and the response handler, so a search or swipe resets offset to
 * zero before fetching the first page again. Accepting a row queues it in acceptingItems, and the
 * code 54 result removes the oldest queued row from the list and opens a success sheet.
 */
package mam.reader.ilibrary.epustaka.fragment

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
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.MemberELibraryListModel
import com.google.gson.JsonObject
import mam.reader.ilibrary.databinding.FragmentEpustakaMemberlistBinding
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.epustaka.adapter.EpustakaMemberAdapter
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ismspohuwato.R

/**
 * Rows report clicks through onClick, and the success sheet reports its close button through
 * onCancel.
 */
class EpustakaMemberRequestFrag : BaseBindingFragment(), OnClickListener,
    BottomSheetInfo.OnClickListener {

    companion object

    private val fragmentEpustakaMemberListBinding: FragmentEpustakaMemberlistBinding by viewBinding(
        CreateMethod.INFLATE
    )

    override fun bindFragment(inflater: LayoutInflater, root: ViewGroup?): View {
        return fragmentEpustakaMemberListBinding.root
    }

    private val epustakaViewModel by viewModels<EPustakaViewModel>()
    private lateinit var eLibraryMemberAdapter: EpustakaMemberAdapter

    /**
     * Once true it stays true, so the list-update notification is sent at most once per fragment
     * instance.
     */
    private var updateProgress: Boolean = false
    /**
     * Sent with every page request; a search sets it, and a swipe refresh clears it.
     */
    private var filter: String = ""
    private var position: Int = 0
    // The rows whose accept request is on its way, oldest first.
    private val acceptingItems = ArrayList<MemberELibraryListModel.Data>()

    /**
     * Start index of the next page to fetch: limit after a first page, then raised by limit after
     * each further page.
     */
    var offset: Int = 0
    private var limit: Int = 20
    /**
     * Server-reported count of matching requests, read from the first non-empty page and compared
     * with offset before paging.
     */
    private var total: Int = 0
    private var bottomSheet: BottomSheetInfo? = null

    private var eLibraryID: String? = ""
    private var memberListEpustaka: MemberELibraryListModel? = null

    override fun initView(view: View, bundle: Bundle?) {
        if (arguments != null) {
            eLibraryID = requireArguments().getString("epustaka_id")
        }

        initOnClick()
        initSwipeRefresh()
        // The adapter is lateinit, so it must be built here before getResponse and loadMore touch
        // it.
        setupRvMemberELibrary()
        getResponse()
        // The first fetch uses offset 0, the field's starting value.
        getMemberListELibrary(eLibraryID.toString())
        loadMore()
        initView()
    }

    private fun initView() {
        fragmentEpustakaMemberListBinding.fabAddUserToELibraryMember.visibility = View.GONE
        fragmentEpustakaMemberListBinding.tvTitleEmpty.text = getString(R.string.label_not_any_request_join)
        fragmentEpustakaMemberListBinding.tvDescEmpty.text = getString(R.string.label_not_any_request_join_desc)
    }

    private fun initViewNoEpustaka() {
        fragmentEpustakaMemberListBinding.fabAddUserToELibraryMember.visibility = View.GONE
        fragmentEpustakaMemberListBinding.llEmpty.visibility = View.VISIBLE
        fragmentEpustakaMemberListBinding.incRvMemberList.swipeRv.visibility = View.GONE
        fragmentEpustakaMemberListBinding.tvTitleEmpty.text = getString(R.string.label_error_title)
        fragmentEpustakaMemberListBinding.tvDescEmpty.text = getString(R.string.message_epustaka_not_found)
    }

    private fun initOnClick() {
        fragmentEpustakaMemberListBinding.icSearchUserTabEpustakaMemberlist.setOnClickListener {
            // Empty text only shows a toast, leaving the previous filter and list in place.
            if (fragmentEpustakaMemberListBinding.etSearchUserTabEpustakaMemberList.text.toString().isEmpty()) {
                toast(requireContext(), getString(R.string.message_key_search_required))
            } else {
                filter = fragmentEpustakaMemberListBinding.etSearchUserTabEpustakaMemberList.text.toString()
                refresh()
            }
        }

        fragmentEpustakaMemberListBinding.etSearchUserTabEpustakaMemberList.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (fragmentEpustakaMemberListBinding.etSearchUserTabEpustakaMemberList.text.toString().isEmpty()) {
                    toast(requireContext(), getString(R.string.message_key_search_required))
                } else {
                    filter = fragmentEpustakaMemberListBinding.etSearchUserTabEpustakaMemberList.text.toString()
                    refresh()
                }
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            false
        }
    }

    private fun initSwipeRefresh() {
        fragmentEpustakaMemberListBinding.incRvMemberList.swipeRv.setOnRefreshListener {
            // Clearing the filter makes the refresh reload the unfiltered list.
            filter = ""
            refresh()
        }
    }

    private fun setupRvMemberELibrary() {
        eLibraryMemberAdapter = EpustakaMemberAdapter(53)
        fragmentEpustakaMemberListBinding.incRvMemberList.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = eLibraryMemberAdapter
        }
        eLibraryMemberAdapter.setOnClickListener(this)
    }

    fun getMemberListELibrary(eLibraryId: String) {
        this.eLibraryID = eLibraryId
        // Code 51 sends the result to the first-page branch, and the current offset is passed,
        // which refresh sets to 0 beforehand.
        epustakaViewModel.getMemberListELibrary(
            51,
            eLibraryID.toString(),
            0,
            limit,
            offset,
            filter
        )
    }

    /**
     * The same request with code 52, whose result is appended rather than replacing the list.
     */
    private fun getMemberListELibraryMore() {
        epustakaViewModel.getMemberListELibrary(
            52,
            eLibraryID.toString(),
            0,
            limit,
            offset,
            filter
        )
    }

    private fun getResponse() {
        epustakaViewModel.response.observe(this) { helper ->
            when (helper.code) {
                // loading state
                -1 -> {
                    // The swipe spinner follows the loading flag only when the adapter is not
                    // loading more, so scroll paging does not show it.
                    if (!eLibraryMemberAdapter.loadMore)
                        fragmentEpustakaMemberListBinding.incRvMemberList.swipeRv.isRefreshing = helper.response as Boolean
                }
                // error, the response holds the status code
                0 -> {
                    // Only 403 and 404 get a message or view; any other code just runs the cleanup
                    // below.
                    if (helper.response as String == "403") {
                        snackBar(requireActivity(), requireActivity().findViewById(android.R.id.content), getString(R.string.label_access_denied))
                    } else if (helper.response == "404") {
                        initViewNoEpustaka()
                    }

                    // Closing the sheet and clearing the queue means later accept results cannot
                    // match rows saved before the error.
                    bottomSheet?.dismiss()
                    bottomSheet = null
                    acceptingItems.clear()
                }
                // first page of requests
                51 -> {
                    val memberListEpustaka = helper.response as MemberELibraryListModel
                    this@EpustakaMemberRequestFrag.memberListEpustaka = memberListEpustaka
                    setupUserFollowAdapter(memberListEpustaka)
                }
                // next page of requests
                52 -> {
                    val memberListEpustaka = helper.response as MemberELibraryListModel
                    // Offset moves on before the rows are added; after a first page of 20 it goes
                    // from 20 to 40.
                    offset += limit
                    eLibraryMemberAdapter.setLoaded()
                    eLibraryMemberAdapter.addData(memberListEpustaka.data as ArrayList<MemberELibraryListModel.Data>)
                }
                // request accepted
                54 -> {
                    sendNotify("AcceptMembership", true)
                    // The row is looked up from the oldest item saved in onClick before its accept
                    // request was sent.
                    position = acceptingItems.removeFirstOrNull()?.let { eLibraryMemberAdapter.listData.indexOf(it) } ?: -1
                    // Position is -1 when the queue was empty or the saved row is no longer in the
                    // list, for example after a refresh replaced it, and then nothing is removed.
                    if (position >= 0) {
                        eLibraryMemberAdapter.listData.removeAt(position)
                        eLibraryMemberAdapter.notifyItemRemoved(position)
                        // Rows after the removed one are rebound because their positions have
                        // shifted down by one.
                        eLibraryMemberAdapter.notifyItemRangeChanged(position, eLibraryMemberAdapter.listData.size)
                    }
                    // Accepting the last shown request reloads from the server, which shows the
                    // empty state or the next requests.
                    if (eLibraryMemberAdapter.listData.isEmpty()) refresh()
                    callDialogInfo()
                }
            }
        }
    }

    private fun setupUserFollowAdapter(memberListEpustaka: MemberELibraryListModel) {
        // A non-empty page shows the list and replaces its rows; an empty one hides the list and
        // shows the empty message set in initView.
        if (memberListEpustaka.data!!.isNotEmpty()) {
            fragmentEpustakaMemberListBinding.llEmpty.visibility = View.GONE
            fragmentEpustakaMemberListBinding.incRvMemberList.swipeRv.visibility = View.VISIBLE

            total = memberListEpustaka.meta?.total!!
            eLibraryMemberAdapter.loadMore(false)
            eLibraryMemberAdapter.setDatas(memberListEpustaka.data as ArrayList<MemberELibraryListModel.Data>)
            eLibraryMemberAdapter.swipeRefresh(false)
            // The first page covers 0 to limit - 1, so the next page starts at limit, for example
            // 20.
            offset = limit
        } else {
            fragmentEpustakaMemberListBinding.llEmpty.visibility = View.VISIBLE
            fragmentEpustakaMemberListBinding.incRvMemberList.swipeRv.visibility = View.GONE
        }

        // Runs for empty and non-empty pages alike, but only on the first result.
        if (!updateProgress) {
            updateProgress = true
            sendNotify("update_e_request_library_member_list", true)
        }
    }

    private fun loadMore() {
        eLibraryMemberAdapter.addSupportLoadMore(fragmentEpustakaMemberListBinding.incRvMemberList.rvContent, 1) {
            // More pages are requested only while offset < total. With total 45, pages at offsets
            // 20 and 40 are fetched. After the page at 40 arrives, offset becomes 60 and scrolling
            // stops fetching.
            if (offset < total) {
                eLibraryMemberAdapter.setLoading()
                getMemberListELibraryMore()
            }
        }
    }

    override fun onClick(position: Int, action: Int) {
        val data = eLibraryMemberAdapter.listData[position] as MemberELibraryListModel.Data
        // Action 3 opens the member's profile with their id; every other action accepts the
        // request.
        if (action == 3) {
            startActivity(Intent(requireActivity(), ProfileAct::class.java).putExtra("user_id", data.id))
        } else {
            // Saved before the request goes out so the code 54 handler can find this row even if
            // the list shifts meanwhile.
            acceptingItems += data
            // Only recorded; the code 54 handler recomputes position from acceptingItems.
            this.position = position
            verificationUser(position)
        }
    }

    private fun refresh() {
        // Offset must be reset before the fetch, because the request is sent with the current
        // offset.
        offset = 0
        eLibraryMemberAdapter.swipeRefresh(true)
        // Clearing the rows right away means no stale row stays clickable until the new page
        // arrives.
        eLibraryMemberAdapter.setDatas(emptyList())
        getMemberListELibrary(eLibraryID.toString())
    }

    /**
     * A new sheet is built for every accepted request, with this fragment as its listener so
     * onCancel can close it.
     */
    private fun callDialogInfo() {
        bottomSheet = BottomSheetInfo.newInstance(
            getString(R.string.label_successfully_to_add_member),
            getString(R.string.label_desc_successfully_to_add_member),
            resources.getString(R.string.close)
        )
        bottomSheet?.listener = this
        bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
    }

    private fun verificationUser(i: Int) {
        val jsonObject = JsonObject()
        // The request body takes membership_id from the row at index i as the list shows it now,
        // and status 1 marks the request as accepted. The result comes back under code 54.
        jsonObject.addProperty("membership_id", (eLibraryMemberAdapter.listData[i] as MemberELibraryListModel.Data).membershipId)
        jsonObject.addProperty("status", 1)
        epustakaViewModel.verificationRequestMember(54, jsonObject)
    }

    /**
     * Dropping the reference lets a later error or success start from no open sheet.
     */
    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun unbindFragment() {}

}
