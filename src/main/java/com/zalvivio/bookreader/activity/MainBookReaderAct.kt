/*
 * Inflates the activity, binds the app bar found as the drawer's first child and inflates the
 * reader view into its content. setupUI then applies the saved settings, hooks the page and
 * long-press callbacks and loads the book before it wires the seek bar and the notify events.
 * Every page change runs showPage, which refreshes the footer, stores the page and redraws the
 * menu, whose bookmark star is read back from Storage. Bookmarks and highlights change Storage on
 * the main thread and the database on an IO coroutine.
 */
package com.zalvivio.bookreader.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.app.Storage
import com.zalvivio.bookreader.app.deleteTempBookmarks
import com.zalvivio.bookreader.app.insertTempBookmarks
import com.zalvivio.bookreader.app.insertTempHighlight
import com.zalvivio.bookreader.databinding.ActivityMainBookreaderBinding
import com.zalvivio.bookreader.databinding.AppBarMainBookreaderBinding
import com.zalvivio.bookreader.databinding.FragmentReaderBinding
import com.zalvivio.bookreader.dialog.ConfigDialog
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.BookReadingTable
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import com.zalvivio.ilibrarycore.model.local.TempHighlightTable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mam.reader.ilibrary.localdb.viewmodel.BookReadingViewModel
import org.koin.android.ext.android.inject
import java.io.File

/**
 * The reader: a downloaded book ([EXTRA_FILE], of type [EXTRA_EXT]) laid out page by page. It
 * opens on [EXTRA_PAGE] when that is set, else on the page the reader left it, else on
 * [EXTRA_LAST_PAGE]. The footer's seek bar and page count follow the page; the toolbar marks the
 * page with a bookmark, opens the table of contents, bookmarks and highlights (ListOfContentAct) and
 * the reading settings (ConfigDialog). A long press marks the line as a highlight. The reader's
 * bookmarks, highlights and page are kept in Storage; new bookmarks and highlights also wait in
 * the app's database to be sent (ReadingQueue), and the page read is kept as the reading progress
 * (BookReadingViewModel). A book that can't be laid out goes to ErrorFileAct.
 */
class MainBookReaderAct : BaseBindingActivity() {

    private lateinit var binding: ActivityMainBookreaderBinding
    private lateinit var appBar: AppBarMainBookreaderBinding
    private lateinit var reader: FragmentReaderBinding
    private val composite = CompositeDisposable()
    private val localDb: LocalELibraryDBRepository by inject()
    private val bookReadingViewModel: BookReadingViewModel by viewModels()

    private val bookId by lazy { intent.getStringExtra(EXTRA_BOOK_ID).orEmpty() }
    private val userId by lazy { intent.getStringExtra(EXTRA_USER_ID).orEmpty() }

    override fun setLayout(): View {
        binding = ActivityMainBookreaderBinding.inflate(layoutInflater)
        // The app bar is bound to child 0 of the drawer layout, so the layout must keep it there.
        appBar = AppBarMainBookreaderBinding.bind(binding.drawerLayout.getChildAt(0))
        // Inflated and attached into the main content container.
        reader = FragmentReaderBinding.inflate(layoutInflater, appBar.mainContent.mainContent, true)
        return binding.root
    }

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setSupportActionBar(appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        appBar.tvBookTitle.text = intent.getStringExtra(EXTRA_TITLE)
        val view = reader.mainView
        // The settings are set before the book loads; ConfigDialog's callback sets them again
        // later.
        applyConfig()
        // The callbacks are set before loadBook, so any page change from the load already reaches
        // them.
        view.onPageChanged = { showPage(it) }
        view.onTextLongPressed = { addHighlight(it) }
        // Takes the first non-negative of three: the page extra, the page Storage kept, then the
        // server's last page made 0-based. With no page extra, a Storage page of -1 and last_page
        // 12, the book opens on 11; last_page 0 gives -1, which is raised to 0.
        val start = intent.getIntExtra(EXTRA_PAGE, -1).takeIf { it >= 0 }
            ?: Storage.load(this, bookId, userId).page.takeIf { it >= 0 }
            ?: (intent.getIntExtra(EXTRA_LAST_PAGE, 0) - 1).coerceAtLeast(0)
        // Any Throwable from loading sends the reader to ErrorFileAct, and return skips the seek
        // bar and event setup for a book that isn't shown.
        try {
            view.loadBook(File(intent.getStringExtra(EXTRA_FILE).orEmpty()), intent.getStringExtra(EXTRA_EXT).orEmpty(), start)
        } catch (e: Throwable) {
            e.printStackTrace()
            startActivity(Intent(this, ErrorFileAct::class.java))
            finish()
            return
        }
        appBar.seekbarProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's moves turn the page; showPage sets progress itself, and acting
                // on that too would call gotoPage again.
                if (fromUser) view.gotoPage(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        // Select events from ListOfContentAct: a bookmark arrives as a map entry keyed by page, a
        // highlight as a Storage.Bookmark, and a contents entry as the page itself.
        composite.getNotify {
            when (it.TAG) {
                "bookmark_on_select" -> view.gotoPage((it.response as Map.Entry<*, *>).key as Int)
                "highlight_on_select" -> view.gotoPage((it.response as Storage.Bookmark).page)
                "toc_on_select" -> view.gotoPage(it.response as Int)
            }
        }
    }

    /**
     * Also runs from ConfigDialog's callback, so the view follows the new font size, spacing and
     * colors.
     */
    private fun applyConfig() {
        reader.mainView.apply {
            fontSize = ConfigDialog.fontSize(this@MainBookReaderAct)
            lineSpacing = ConfigDialog.spacing(this@MainBookReaderAct)
            ConfigDialog.colors(this@MainBookReaderAct).let { (text, background) -> setColors(text, background) }
        }
    }

    private fun showPage(page: Int) {
        val count = reader.mainView.pageCount
        // Pages are 0-based inside and 1-based on screen: page 0 of 120 shows as 1 of 120, and a
        // bar max of 119 lets progress equal the page index.
        appBar.tvCountingPage.text = getString(R.string.bookreader_counting_page, page + 1, count)
        appBar.seekbarProgress.max = count - 1
        appBar.seekbarProgress.progress = page
        // The page kept here is the one setupUI opens on next time.
        Storage.update(this, bookId, userId) { it.page = page }
        // Redraws the menu, so the star shows whether this page has a bookmark.
        invalidateOptionsMenu()
    }

    /** Marks the page shown with a bookmark, or takes its bookmark away. */
    private fun toggleBookmark() {
        val view = reader.mainView
        val page = view.page
        val label = getString(R.string.bookreader_page, page + 1)
        // The bookmark text is the page's first 60 characters on one line, placed after the page
        // label.
        val text = view.pageText().replace('\n', ' ').take(60)
        val title = appBar.tvBookTitle.text.toString()
        var added = false
        Storage.update(this, bookId, userId) {
            // remove returns null when the page had no bookmark, so the toggle adds one; otherwise
            // the removal itself is the toggle.
            added = it.bookmarks.remove(page) == null
            if (added) it.bookmarks[page] = "$label $text"
        }
        lifecycleScope.launch(Dispatchers.IO) {
            if (added) {
                // The database counts pages from 1 and Storage from 0: page 4 is stored as 5 in
                // the waiting row.
                localDb.insertTempBookmarks(TempBookmarksTable(bookId, userId, page + 1, label, title, text))
            } else {
                localDb.deleteTempBookmarks(bookId, userId, page + 1)
            }
        }
        invalidateOptionsMenu()
    }

    private fun addHighlight(text: String) {
        val page = reader.mainView.page
        // A new highlight starts with an empty note; ListOfContentAct edits and deletes it by page
        // and text.
        Storage.update(this, bookId, userId) { it.highlights.add(Storage.Bookmark(text, "", page)) }
        lifecycleScope.launch(Dispatchers.IO) {
            localDb.insertTempHighlight(
                TempHighlightTable(bookId, userId, null, null, page, null, text, "", null, null, null, null, null, null, null, null)
            )
        }
        Toast.makeText(this, R.string.bookreader_highlighted, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.bookreader_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The star's state is read from Storage each time the menu is prepared.
        val marked = Storage.load(this, bookId, userId).bookmarks.containsKey(reader.mainView.page)
        menu.findItem(R.id.action_bookmark)?.setIcon(
            if (marked) android.R.drawable.star_big_on else android.R.drawable.star_big_off
        )
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_bookmark -> toggleBookmark()
            R.id.action_list_of_content -> {
                val view = reader.mainView
                startActivity(
                    Intent(this, ListOfContentAct::class.java)
                        .putExtra(EXTRA_BOOK_ID, bookId)
                        .putExtra(EXTRA_USER_ID, userId)
                        .putStringArrayListExtra(ListOfContentAct.EXTRA_TOC_TITLES, ArrayList(view.chapters.map { it.title }))
                        .putExtra(ListOfContentAct.EXTRA_TOC_PAGES, view.chapterPages().toIntArray())
                )
            }
            R.id.action_config -> ConfigDialog(this) { applyConfig() }.show()
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        val view = reader.mainView
        // Progress is written only once the book has pages, as page + 1 of pageCount, for example
        // 12 of 300.
        if (view.pageCount > 0) {
            bookReadingViewModel.insert(
                BookReadingTable(userId, bookId, appBar.tvBookTitle.text.toString(), view.page + 1, view.pageCount)
            )
        }
    }

    override fun onDestroy() {
        // Ends the notify subscription, so no page turns reach a destroyed view.
        composite.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FILE = "file"
        const val EXTRA_EXT = "ext"
        const val EXTRA_BOOK_ID = "book_id"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_TITLE = "title"
        /** The page to open on, from 0; -1 for where the reader left the book. */
        const val EXTRA_PAGE = "page"
        /** The last page read as the server knows it, from 1 (0: none). */
        const val EXTRA_LAST_PAGE = "last_page"
    }
}
