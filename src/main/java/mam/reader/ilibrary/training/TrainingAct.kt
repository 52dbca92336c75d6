/*
 * Hosts two tabbed pages, attachments and videos, in a ViewPager2, and shows the selected tab's
 * title in bold. initViewPager builds both fragments, hands them to a pager adapter and links tabs
 * to pages with TabLayoutMediator, then bolds and selects the first tab. The tab listener moves
 * the pager when a tab is chosen and switches each title's typeface between bold and normal. It
 * reaches each title by walking the TabLayout's own child views.
 */
package mam.reader.ilibrary.training

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseViewPager2Adapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import mam.reader.ilibrary.databinding.ActivityTrainingBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.training.fragment.TrainingAttachmentFragment
import mam.reader.ilibrary.training.fragment.TrainingVideoFragment
import mam.reader.ismspohuwato.R

class TrainingAct : BaseBindingActivity(), TabLayout.OnTabSelectedListener, OnClickListener {
    /**
     * The list order sets the tab order: index 0 is attachments and index 1 is video, matching the
     * titles array.
     */
    private val fragment: ArrayList<Fragment> = ArrayList()

    private lateinit var fragmentAttachment: TrainingAttachmentFragment
    private lateinit var fragmentVideo: TrainingVideoFragment

    private val binding: ActivityTrainingBinding by viewBinding(CreateMethod.INFLATE)


    override fun statusBarColor(): Int =
        0

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(bundle: Bundle?) {
        initViewPager()
    }

    private fun initViewPager() {
        // The attachment tab reads the training id ("training_id") from this screen's extras.
        fragmentAttachment = TrainingAttachmentFragment().apply { arguments = intent.extras }
        fragmentVideo = TrainingVideoFragment()

        fragment.add(fragmentAttachment)
        fragment.add(fragmentVideo)

        binding.viewPager.adapter = BaseViewPager2Adapter(this, fragment)
        // A limit equal to the page count (2) keeps both pages alive while the user switches
        // between them.
        binding.viewPager.offscreenPageLimit = fragment.size
        binding.tabLayout.addOnTabSelectedListener(this)

        val titles = arrayOf(
            getString(R.string.label_attachment),
            getString(R.string.label_video)
        )

        // Titles are looked up by page position, so they must stay in the same order as the
        // fragment list.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
        // run returns binding.tabLayout itself, so this simply passes the tab layout.
        setOnSelectedView(binding.tabLayout.run { binding.tabLayout })

    }

    // The tab's title TextView is the second child of its LinearLayout
    private fun setOnSelectedView(layout: TabLayout) {
        // Only the first tab is styled here, and nothing happens if it does not exist.
        val tab: TabLayout.Tab? = layout.getTabAt(0)
        if (tab != null) {
            // The TabLayout's first child is the strip that holds one view per tab, indexed by tab
            // position.
            val tabMenuView = layout.getChildAt(0) as ViewGroup
            val tabView = tabMenuView.getChildAt(tab.position) as LinearLayout
            val secondView = tabView.getChildAt(1) as TextView
            // Keeps the current font family and only adds bold.
            secondView.run { setTypeface(typeface, Typeface.BOLD) }
            tab.select()
        }
    }

    /**
     * When b is true the title is made bold; when it is false it goes back to normal weight.
     */
    private fun setOnSelectedTab(b: Boolean, tab: TabLayout.Tab) {
        if (b) {
            val tabMenuView = binding.tabLayout.getChildAt(0) as ViewGroup
            val tabView = tabMenuView.getChildAt(tab.position) as LinearLayout
            val secondView = tabView.getChildAt(1) as TextView
            secondView.run { setTypeface(typeface, Typeface.BOLD) }
        } else {
            val tabMenuView = binding.tabLayout.getChildAt(0) as ViewGroup
            val tabView = tabMenuView.getChildAt(tab.position) as LinearLayout
            val secondView = tabView.getChildAt(1) as TextView
            // Passing null resets the title to the default font family rather than keeping the
            // current one.
            secondView.run { setTypeface(null, Typeface.NORMAL) }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The !! assumes TabLayout never passes a null tab. The pager follows the tab that was
        // clicked.
        binding.viewPager.currentItem = tab!!.position
        setOnSelectedTab(true, tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        setOnSelectedTab(false, tab!!)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onClick(position: Int, extra: Int) {

    }
}
