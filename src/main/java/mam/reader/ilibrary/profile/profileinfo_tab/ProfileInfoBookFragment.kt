/*
 * Shows a profile's book donations and reading history as up to two category rows and opens the
 * matching book list on tap. Each section is read from the arguments and becomes a row only when
 * its data is non-empty, so the list holds zero, one or two rows. The adapter is built with userId
 * and reports taps through onClick with the row's type. That type picks the toolbar title and
 * load_from value sent to ProfileInfoBookMoreAct. Refresh is disabled because the rows come only
 * from the arguments.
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
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel

import mam.reader.ilibrary.databinding.FragmentProfileInfoBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileInfoBookMoreAct
import mam.reader.ilibrary.profile.adapter.ProfileInfoCategoryAdapter
import mam.reader.ismspohuwato.R

class ProfileInfoBookFragment : BaseBindingFragment(), OnClickListener {
    private val binding by viewBinding<FragmentProfileInfoBookBinding>(CreateMethod.INFLATE)

    /**
     * Must be set by initExtras before setupRecyclerView builds the adapter, so the fragment needs
     * arguments. It is an empty string when the user_id key is missing.
     */
    private lateinit var userId: String

    private var bookDonation: BookMoreModel? = null
    private var bookHistory: ShelfHistoryModel? = null

    private val allListItem = arrayListOf<AllShelfProfileModel>()
    private lateinit var profileInfoCategoryAdapter: ProfileInfoCategoryAdapter


    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View =
        binding.root

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initExtras()
        setupRecyclerView()
        setupSwipeRefresh()
    }

    private fun initExtras() {
        // Clearing first keeps rows from doubling if initView runs again on the same instance.
        allListItem.clear()
        arguments?.let {
            userId = it.getString("user_id").orEmpty()

            // type 1 is the donation collection, type 2 the reading history
            bookDonation = it.getSerializable("book_donation") as BookMoreModel
            if (!bookDonation?.data.isNullOrEmpty()) {
                allListItem.add(AllShelfProfileModel(1, "a", bookDonation!!))
                allListItem.sortBy { it.order }
            }

            // Both casts are to non-null types. The arguments must therefore carry a BookMoreModel
            // and a ShelfHistoryModel under these keys, even when one section has no data.
            bookHistory = it.getSerializable("book_history") as ShelfHistoryModel
            if (!bookHistory?.data.isNullOrEmpty()) {
                allListItem.add(AllShelfProfileModel(2, "b", bookHistory!!))
                allListItem.sortBy { it.order }
            }
        }
    }

    private fun setupRecyclerView() {
        profileInfoCategoryAdapter = ProfileInfoCategoryAdapter(userId)
        binding.lSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = profileInfoCategoryAdapter
        }

        profileInfoCategoryAdapter.setOnClickListener(this)
        profileInfoCategoryAdapter.setDatas(allListItem)
    }

    private fun setupSwipeRefresh() = with(binding.lSwipeRecyclerView.swipeRv) {
        isEnabled = false
        // Empties both the fragment list and the adapter's listData. The gesture is disabled
        // above, so this runs only if refresh is turned back on.
        setOnRefreshListener {
            allListItem.clear()
            profileInfoCategoryAdapter.listData.clear()
        }
    }

    override fun unbindFragment() {}

    /**
     * Both types open the same activity with the user id. Type 1, the donation row, sends
     * load_from 1 with the donation title, and type 2, the history row, sends load_from 2 with the
     * reading-history title.
     */
    override fun onClick(position: Int, type: Int) {
        when (type) {
            1 -> {
                val i = Intent(requireActivity(), ProfileInfoBookMoreAct::class.java)
                    .putExtra("toolbar_title", getString(R.string.profile_info_book_donation_collection))
                startActivity(
                    i.putExtra("user_id", userId)
                        .putExtra("load_from", 1)
                )
            }
            2 -> {
                val i = Intent(requireActivity(), ProfileInfoBookMoreAct::class.java)
                    .putExtra("toolbar_title", getString(R.string.profile_info_book_read_history))
                startActivity(
                    i.putExtra("user_id", userId)
                        .putExtra("load_from", 2)
                )
            }
        }
    }
}
