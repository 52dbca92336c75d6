/*
 * Shows one video history section in a list on a profile tab, built from the fragment's arguments.
 * `initView` calls `initExtras` first because it sets `userId` and fills `allListItem`, and
 * `setupRecyclerView` then needs both to build and fill the adapter. Pull-to-refresh is turned
 * off. This fragment handles the adapter's clicks: a click whose source is 4 opens
 * `ShelfLoanAudioVideoMoreAct` for the same user with fixed `load_from` and `load_type` extras.
 */
package mam.reader.ilibrary.profile.profileinfo_tab

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.AllShelfProfileModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import mam.reader.ilibrary.databinding.FragmentProfileInfoVideoBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.adapter.ProfileInfoCategoryAdapter
import mam.reader.ilibrary.shelf.more.ShelfLoanAudioVideoMoreAct

class ProfileInfoVideoFragment : BaseBindingFragment(), OnClickListener {

    private lateinit var profileInfoCategoryAdapter: ProfileInfoCategoryAdapter
    /**
     * Assigned only inside the `arguments` block of `initExtras`, and read later by
     * `setupRecyclerView` and `onClick`.
     */
    private lateinit var userId: String
    private var video: MoreMultimediaModel? = null
    /**
     * Holds at most one entry. It is cleared at the start of each `initExtras` call, so running
     * `initView` again does not add a second copy.
     */
    private val allListItem: ArrayList<AllShelfProfileModel> = arrayListOf()

    private val binding: FragmentProfileInfoVideoBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initExtras()
        setupRecyclerView()
        setupSwipeRefresh()
    }

    override fun unbindFragment() {
        // No additional cleanup needed.
    }

    private fun initExtras() {
        allListItem.clear()
        arguments?.let { args ->
            userId = args.getString("user_id") ?: ""
            video = args.getSerializable("video_history") as MoreMultimediaModel
            // An entry with order 4 is added only when the video data is non-empty. Otherwise the
            // adapter gets an empty list.
            if (!video?.data.isNullOrEmpty()) {
                allListItem.add(
                    AllShelfProfileModel(
                        4,
                        "a",
                        video!!
                    )
                )
                // Sorts ascending by `order`. With the single entry added above, the list stays
                // the same.
                allListItem.sortWith { o1, o2 -> o1.order.compareTo(o2.order) }
            }
        }

    }

    private fun setupRecyclerView() {
        profileInfoCategoryAdapter = ProfileInfoCategoryAdapter(userId)
        binding.lSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = profileInfoCategoryAdapter
        }

        profileInfoCategoryAdapter.setOnClickListener(this)

        // Passes the fragment's own list, already filled by `initExtras`, to the adapter.
        profileInfoCategoryAdapter.setDatas(allListItem)
    }

    private fun setupSwipeRefresh() {
        // Pull-to-refresh is disabled. The listener below only clears the refreshing indicator and
        // reloads nothing.
        binding.lSwipeRecyclerView.swipeRv.isEnabled = false

        binding.lSwipeRecyclerView.swipeRv.setOnRefreshListener {
            binding.lSwipeRecyclerView.swipeRv.isRefreshing = false
        }
    }

    /**
     * Only `from` 4 is handled and `position` is ignored. Any other source does nothing.
     */
    override fun onClick(position: Int, from: Int) {
        when (from) {
            4 -> {
                startActivity(
                    Intent(requireActivity(), ShelfLoanAudioVideoMoreAct::class.java).putExtra(
                        "user_id",
                        userId
                    ).putExtra(
                        "load_from",
                        123
                    ).putExtra(
                        "load_type",
                        202
                    )
                )
            }
        }
    }
}
