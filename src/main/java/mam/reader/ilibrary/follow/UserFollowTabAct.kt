/*
 * Hosts two fragments in a ViewPager2 with a TabLayout whose titles are chosen by position. The
 * toolbar's up button closes the screen.
 */
package mam.reader.ilibrary.follow

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayoutMediator
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter
import mam.reader.ilibrary.databinding.ActivityUserFollowTabBinding
import mam.reader.ilibrary.follow.fragment.FollowerFragment
import mam.reader.ilibrary.follow.fragment.FollowingFragment
import mam.reader.ismspohuwato.R

/**
 * The signed-in user's friends in two tabs: who follows them (FollowerFragment) and whom they
 * follow (FollowingFragment).
 */
class UserFollowTabAct : BaseBindingActivity() {

    private val binding by viewBinding<ActivityUserFollowTabBinding>(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_friends), R.color.white, 4f)
        // The list order fixes the tab positions: 0 is followers and 1 is following. The title
        // lambda below relies on that order.
        binding.viewPager.adapter = BaseViewPager2Adapter(this, listOf(FollowerFragment(), FollowingFragment()))
        // attach() must be called for the tabs to be created and kept in step with the pager.
        // Every position other than 0 gets the following title.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.setText(if (position == 0) R.string.label_follower else R.string.label_following)
        }.attach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After finish(), the call still falls through to super, and its result is returned for
        // every item.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
