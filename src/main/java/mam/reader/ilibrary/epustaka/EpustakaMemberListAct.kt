/*
 * Pages through an e-library's members, ten at a time. Code 1 fetches a first page that replaces
 * the list, and code 2 fetches a next page that is appended. offset and total are updated in the
 * observer and decide whether load-more may ask for another page. A pull to refresh resets offset
 * to 0. A tap of type 3 opens that member's profile.
 */
package mam.reader.ilibrary.epustaka

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.MemberELibraryListModel
import mam.reader.ilibrary.epustaka.adapter.EpustakaMemberAdapter
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ilibrary.databinding.ActivityEpustakaMemberListBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ismspohuwato.R

/**
 * The members of an e-library ("eLibrary"), page by page; a name opens the member's profile.
 */
class EpustakaMemberListAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityEpustakaMemberListBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: EPustakaViewModel by viewModels()
    /**
     * loadFrom 0 hides the accept button on every row, since this screen only lists members.
     */
    private val memberAdapter = EpustakaMemberAdapter(0)
    private var eLibrary: EpustakaModel.Data? = null
    private val limit = 10
    private var offset = 0
    /**
     * The total from the last page's meta, or 0 when meta is missing; load-more stops once offset
     * reaches it.
     */
    private var total = 0

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        eLibrary = intent.getSerializableExtra("eLibrary") as EpustakaModel.Data?
        setupToolbar(R.id.toolbar, true, eLibrary?.epustakaName ?: "", R.color.white, 4f)
        memberAdapter.setOnClickListener(this)
        binding.incRvMember.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incRvMember.rvContent.adapter = memberAdapter
        binding.incRvMember.swipeRv.setOnRefreshListener {
            // Resetting offset first makes the refresh fetch the first page again, with code 1,
            // which replaces the list.
            offset = 0
            getMembers(1)
        }
        memberAdapter.addSupportLoadMore(binding.incRvMember.rvContent, 1) {
            // Example with total 25: pages at offsets 0, 10 and 20 are fetched. After the third,
            // offset is 30, which is not below 25, so no more pages are asked for.
            if (offset < total) {
                memberAdapter.setLoading()
                getMembers(2)
            }
        }
        viewModel.response.observe(this) {
            // For -1 the busy flag drives the swipe spinner only when no load-more is running;
            // during load-more the adapter's progress row shows instead.
            when (it.code) {
                -1 -> if (!memberAdapter.loadMore) binding.incRvMember.swipeRv.isRefreshing = it.response as Boolean
                1, 2 -> {
                    val members = it.response as MemberELibraryListModel
                    total = members.meta?.total ?: 0
                    memberAdapter.setLoaded()
                    if (it.code == 1) memberAdapter.setDatas(members.data) else memberAdapter.addData(members.data)
                    // offset grows by limit even when the page held fewer rows; the total check is
                    // what stops further requests.
                    offset += limit
                }
                // A failure only clears the loading state. offset is unchanged, so the next
                // load-more asks for the same page again.
                0 -> memberAdapter.setLoaded()
            }
        }
        getMembers(1)
    }

    /** The members' page at offset: code 1 the first (it replaces the list), 2 a next one. */
    private fun getMembers(code: Int) = viewModel.getMemberListELibrary(code, eLibrary?.id, 1, limit, offset, null)

    override fun onClick(position: Int, type: Int) {
        val member = memberAdapter.listData[position] as MemberELibraryListModel.Data
        // Only type 3, a tap on the name, does anything here; other types are ignored.
        if (type == 3) startActivity(Intent(this, ProfileAct::class.java).putExtra("user_id", member.id))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
