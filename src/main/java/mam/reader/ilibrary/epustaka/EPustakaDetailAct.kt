/*
 * Loads one e-library by id, and builds the tab pager only once that detail arrives; until then
 * the loading bar stays visible. Every tab fragment gets the same argument bundle, holding the id,
 * the loaded data and the caller's load_from value. A failed load hides the bar and shows a
 * not-found toast, and no tabs are built.
 */
package mam.reader.ilibrary.epustaka

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayoutMediator
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.databinding.ActivityEpustakaDetailBinding
import mam.reader.ilibrary.epustaka.fragment.EpustakaDetailInfoFragment
import mam.reader.ilibrary.epustaka.fragment.EpustakaDetailTimelineFragment
import mam.reader.ilibrary.epustaka.fragment.EpustakaMemberRequestFrag
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ismspohuwato.R

/**
 * An e-library ("epustaka_id"; "load_from" 126 opens the renewal at once): once its detail is
 * loaded, its tabs: the info (with its books, audio, video and articles) and its timeline, and
 * for its members the requests to join, which its admin answers.
 */
class EPustakaDetailAct : BaseBindingActivity() {

    private val binding: ActivityEpustakaDetailBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: EPustakaViewModel by viewModels()
    /**
     * Read from the intent in setupUI, then used both for the request and for every tab's
     * arguments.
     */
    private var eLibraryId: String? = null

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_epustaka), R.color.white, 4f)
        eLibraryId = intent.getStringExtra("epustaka_id")
        // The observer is attached before the request below is sent, so its result reaches this
        // block.
        viewModel.response.observe(this) {
            when (it.code) {
                // A success with null data returns from the lambda, which leaves the loading bar
                // showing and builds no tabs.
                1 -> setupTabs((it.response as EpustakaModel).data ?: return@observe)
                0 -> {
                    binding.incPbLoading.pbLoading.visibility = View.GONE
                    toast(getString(R.string.message_epustaka_not_found))
                }
            }
        }
        viewModel.getEPustakaDetail(1, eLibraryId)
    }

    private fun setupTabs(eLibrary: EpustakaModel.Data) {
        binding.incPbLoading.pbLoading.visibility = View.GONE
        supportActionBar?.title = eLibrary.epustakaName
        val arguments = Bundle().apply {
            putString("epustaka_id", eLibraryId)
            putSerializable("epustaka", eLibrary)
            // load_from is 0 when the intent lacks it, and is passed to the tabs unchanged.
            putInt("load_from", intent.getIntExtra("load_from", 0))
        }
        val pages = arrayListOf<Fragment>(EpustakaDetailInfoFragment(), EpustakaDetailTimelineFragment())
        val titles = arrayListOf(getString(R.string.label_epustaka_info), getString(R.string.label_epustaka_timeline))
        // The requests tab is added only when the user has joined and memberStatus is 1; for
        // example, a joined member with status 0 sees two tabs, not three. pages and titles grow
        // together, so titles[position] stays matched to its page.
        if (eLibrary.hasJoin && eLibrary.memberStatus == 1) {
            pages += EpustakaMemberRequestFrag()
            titles += getString(R.string.label_epustaka_member_request)
        }
        // One Bundle instance is shared by every page. It is set before the adapter gets the
        // fragments.
        pages.forEach { it.arguments = arguments }
        binding.viewPager.adapter = BaseViewPager2Adapter(this, pages)
        // attach() links each tab to its page; titles needs an entry for every page the adapter
        // holds.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position -> tab.text = titles[position] }.attach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
