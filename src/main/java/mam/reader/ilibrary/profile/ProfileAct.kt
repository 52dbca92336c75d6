/*
 * Shows a user's profile as two tabs over one container. On first creation both pages are added to
 * flProfile under fixed tags, and each gets the "user_id" extra as its argument. Switching tabs
 * only shows one page and hides the other, so neither page is rebuilt. After a configuration
 * change, the fragment manager brings the pages back itself, and they are found again by tag.
 */
package mam.reader.ilibrary.profile

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayout
import com.zalvivio.core.view.BaseBindingActivity
import mam.reader.ilibrary.databinding.ActivityProfileBinding
import mam.reader.ilibrary.profile.fragment.ProfileInfoFragment
import mam.reader.ilibrary.profile.fragment.ProfileTimelineFragment
import mam.reader.ismspohuwato.R

/**
 * A user's profile ("user_id"), in two tabs: the profile (ProfileInfoFragment: header, counts,
 * following, history tabs) and their activity (ProfileTimelineFragment: their feed).
 */
class ProfileAct : BaseBindingActivity(), TabLayout.OnTabSelectedListener {

    private val binding by viewBinding<ActivityProfileBinding>(CreateMethod.INFLATE)
    /**
     * Fragment tags in tab order; show() pairs index i with tab position i.
     */
    private val tags = listOf("profile_info", "profile_timeline")

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_profile), R.color.white, 4f)
        // Adding the pages only when there is no saved state prevents a second copy of each page
        // after the activity is recreated.
        if (savedInstanceState == null) {
            val userId = intent.getStringExtra("user_id")
            val pages = listOf<Fragment>(ProfileInfoFragment.newInstance(), ProfileTimelineFragment.newInstance())
            // The transaction ends in commitNow, which runs the adds at once, so show(0) below can
            // already find both pages by tag.
            supportFragmentManager.beginTransaction().apply {
                pages.forEachIndexed { i, page ->
                    page.arguments = Bundle().apply { putString("user_id", userId) }
                    add(R.id.flProfile, page, tags[i])
                }
            }.commitNow()
        }
        with(binding.tabLayoutProfile) {
            addTab(newTab().setText(R.string.label_profile))
            addTab(newTab().setText(R.string.label_activity))
            // The listener is added after the tabs, so the automatic selection of the first tab
            // does not call show(). That is why show(0) is called explicitly below.
            addOnTabSelectedListener(this@ProfileAct)
        }
        show(0)
    }

    /** Shows the page of tab [position] and hides the other. */
    private fun show(position: Int) {
        supportFragmentManager.beginTransaction().apply {
            tags.forEachIndexed { i, tag ->
                val page = supportFragmentManager.findFragmentByTag(tag) ?: return@forEachIndexed
                if (i == position) show(page) else hide(page)
            }
        }.commit()
    }

    override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
