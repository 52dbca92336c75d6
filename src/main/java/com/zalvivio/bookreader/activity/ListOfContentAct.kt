/*
 * Builds a three-tab pager whose tab position picks both the title in TABS and the
 * ListOfContentFragment page, then listens to the app's notify events for the life of the screen.
 * Select events only close the screen, and the reader, which listens for the same tags, turns the
 * page. Delete and edit events carry a Storage.Bookmark and change Storage at once and the
 * database on an IO coroutine.
 */
package com.zalvivio.bookreader.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.app.Storage
import com.zalvivio.bookreader.app.deleteTempHighlight
import com.zalvivio.bookreader.app.updateTempHighlightNote
import com.zalvivio.bookreader.databinding.ActivityListOfContentBinding
import com.zalvivio.bookreader.fragment.ListOfContentFragment
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The book's table of contents, bookmarks and highlights, one tab each. Choosing an entry goes
 * back to the reader, which turns to its page; a highlight deleted or whose note is edited here is
 * kept so in Storage, and in the app's database while it waits to be sent.
 */
class ListOfContentAct : BaseBindingActivity() {

    private lateinit var binding: ActivityListOfContentBinding
    private val composite = CompositeDisposable()
    private val localDb: LocalELibraryDBRepository by inject()

    /**
     * Read from the extras that MainBookReaderAct puts; bookId and userId pick the same Storage
     * notes and database rows as the reader uses.
     */
    val bookId by lazy { intent.getStringExtra(MainBookReaderAct.EXTRA_BOOK_ID).orEmpty() }
    val userId by lazy { intent.getStringExtra(MainBookReaderAct.EXTRA_USER_ID).orEmpty() }

    override fun setLayout(): View {
        binding = ActivityListOfContentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setSupportActionBar(binding.incToolbar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.bookreader_list_of_content)
        binding.viewPagerListOfContent.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = TABS.size

            // position is the tab index in TABS: 0 contents, 1 bookmarks, 2 highlights.
            override fun createFragment(position: Int): Fragment = ListOfContentFragment.newInstance(position)
        }
        TabLayoutMediator(binding.tabListOfContent, binding.viewPagerListOfContent) { tab, position ->
            tab.setText(TABS[position])
        }.attach()
        // Events from the fragments' lists; they are handled until onDestroy disposes composite.
        composite.getNotify { event ->
            when (event.TAG) {
                "bookmark_on_select", "highlight_on_select", "toc_on_select" -> finish()
                "highlight_on_delete" -> {
                    // A highlight event's response must be a Storage.Bookmark, or the cast throws.
                    val bookmark = event.response as Storage.Bookmark
                    // Highlights are matched by page and text, not by identity, so every highlight
                    // with that page and text goes, such as the same line marked twice.
                    Storage.update(this, bookId, userId) { notes ->
                        notes.highlights.removeAll { it.page == bookmark.page && it.text == bookmark.text }
                    }
                    lifecycleScope.launch(Dispatchers.IO) {
                        localDb.deleteTempHighlight(bookId, userId, bookmark.page, bookmark.text)
                    }
                }
                "highlight_on_edit" -> {
                    val bookmark = event.response as Storage.Bookmark
                    // Every highlight matching the page and text takes the new note.
                    Storage.update(this, bookId, userId) { notes ->
                        notes.highlights.filter { it.page == bookmark.page && it.text == bookmark.text }
                            .forEach { it.name = bookmark.name }
                    }
                    // The waiting database row is updated off the main thread, found by the same
                    // page and text.
                    lifecycleScope.launch(Dispatchers.IO) {
                        localDb.updateTempHighlightNote(bookId, userId, bookmark.page, bookmark.text, bookmark.name)
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        composite.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Extras that MainBookReaderAct fills with the chapter titles and their pages, in the same
         * order.
         */
        const val EXTRA_TOC_TITLES = "toc_titles"
        const val EXTRA_TOC_PAGES = "toc_pages"
        val TABS = intArrayOf(R.string.bookreader_tab_toc, R.string.bookreader_tab_bookmark, R.string.bookreader_tab_highlight)
    }
}
