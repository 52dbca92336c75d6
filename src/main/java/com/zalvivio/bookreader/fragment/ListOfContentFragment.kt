/*
 * Picks a layout by the tab argument, fills its list with an adapter and shows the no-data view
 * when that adapter has no items. The host must be ListOfContentAct: the chapters tab reads titles
 * and pages from its intent, and the other two read that reader's stored notes for the book.
 * Instances come from newInstance, which sets the tab.
 */
package com.zalvivio.bookreader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvivio.bookreader.activity.ListOfContentAct
import com.zalvivio.bookreader.adapter.HighlightAdapter
import com.zalvivio.bookreader.adapter.PageBookmarkAdapter
import com.zalvivio.bookreader.adapter.TocAdapter
import com.zalvivio.bookreader.app.Storage
import com.zalvivio.bookreader.databinding.FragmentHighlightBinding
import com.zalvivio.bookreader.databinding.FragmentListOfContentBinding
import com.zalvivio.bookreader.databinding.FragmentPagebookmarkBinding
import com.zalvivio.core.view.BaseBindingFragment

/**
 * One tab of ListOfContentAct: the chapters (tab 0), the page bookmarks (1) or the highlights (2),
 * with the no-data view when there are none.
 */
class ListOfContentFragment : BaseBindingFragment() {

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        // Hosting this fragment in any other activity makes this cast throw.
        val act = requireActivity() as ListOfContentAct
        // The notes are loaded for every tab, including the chapters tab, which does not use them.
        val notes = Storage.load(act, act.bookId, act.userId)
        // Any tab value other than 0 or 1 shows the highlights.
        val (root, list, noData) = when (requireArguments().getInt(ARG_TAB)) {
            0 -> FragmentListOfContentBinding.inflate(inflater, container, false).run {
                // A missing extra gives an empty list.
                val titles = act.intent.getStringArrayListExtra(ListOfContentAct.EXTRA_TOC_TITLES).orEmpty()
                val pages = act.intent.getIntArrayExtra(ListOfContentAct.EXTRA_TOC_PAGES) ?: IntArray(0)
                // zip pairs by position and stops at the shorter list: 3 titles and 2 pages give 2
                // chapters.
                trvToc.adapter = TocAdapter(titles.zip(pages.toList()))
                Triple(root, trvToc, lavNoData)
            }
            1 -> FragmentPagebookmarkBinding.inflate(inflater, container, false).run {
                trvBookmarks.adapter = PageBookmarkAdapter(notes.bookmarks)
                Triple(root, trvBookmarks, lavNoData)
            }
            else -> FragmentHighlightBinding.inflate(inflater, container, false).run {
                trvHighlight.adapter = HighlightAdapter(notes.highlights)
                Triple(root, trvHighlight, lavNoData)
            }
        }
        // A null adapter gives null, which is not 0, so the no-data view stays hidden.
        noData.visibility = if (list.adapter?.itemCount == 0) View.VISIBLE else View.GONE
        return root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) = Unit

    override fun unbindFragment() = Unit

    companion object {
        private const val ARG_TAB = "tab"

        /**
         * The tab travels in the arguments Bundle, so it is still there when the fragment is
         * recreated.
         */
        fun newInstance(tab: Int) = ListOfContentFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TAB, tab) }
        }
    }
}
