/*
 * Hands ViewPager2 the given fragments by position, with the page count equal to the list's size,
 * so listFragment[0] is the first page.
 */
package com.zalvivio.core.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * A ViewPager2 adapter over a fixed list of pages.
 */
class BaseViewPager2Adapter(
    fragmentActivity: FragmentActivity,
    private val listFragment: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = listFragment.size

    override fun createFragment(position: Int): Fragment = listFragment[position]
}
