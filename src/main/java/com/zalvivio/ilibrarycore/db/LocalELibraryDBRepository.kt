/*
 * Keeps the app's offline state in five SQLite tables: the shelf, PDF reading progress, media
 * playback position, and pending bookmarks and highlights. Each write turns a `model.local` object
 * into `ContentValues`. Each read maps cursor rows back through the null-aware `Cursor` helpers at
 * the end of the class. Shelf writes update first and insert only on a miss, so the download flag
 * survives a refresh. Reading progress and media rows are replaced whole. The two temp tables
 * share one private query helper each, and their by-book and by-user lookups differ only in the
 * WHERE fragment.
 */
package com.zalvivio.ilibrarycore.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zalvivio.ilibrarycore.model.local.BookReadingTable
import com.zalvivio.ilibrarycore.model.local.BookShelfTable
import com.zalvivio.ilibrarycore.model.local.MediaTable
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import com.zalvivio.ilibrarycore.model.local.TempHighlightTable

/**
 * The app's database on the device (plain SQLite): the shelf of borrowed books, the reading
 * progress of PDF books, where media playback stopped, and the bookmarks and highlights waiting to
 * be sent. Every value goes into the SQL as a parameter. The calls block: callers run them off the
 * main thread.
 */
class LocalELibraryDBRepository(context: Context) :
    SQLiteOpenHelper(context, "ilibrary_local.db", null, 1) {

    /**
     * `SQLiteOpenHelper` calls this only when the database file does not exist yet, so all five
     * tables are created together at version 1.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // is_downloaded defaults to 0, so a shelf row starts as not downloaded until
        // `updateDownloadStatusInShelf` sets it.
        db.execSQL(
            "CREATE TABLE book_shelf (book_id TEXT PRIMARY KEY, id TEXT, cover_url TEXT, " +
                "book_title TEXT NOT NULL, book_author TEXT, url_file TEXT NOT NULL, file_ext TEXT, " +
                "borrow_key TEXT, using_drm INTEGER NOT NULL, epustaka_id TEXT, borrow_end_date TEXT, " +
                "is_downloaded INTEGER NOT NULL DEFAULT 0)"
        )
        // The composite key allows one progress row per user and book; the CONFLICT_REPLACE in
        // `insertBookReading` depends on it.
        db.execSQL(
            "CREATE TABLE book_reading (user_id TEXT NOT NULL, book_id TEXT NOT NULL, " +
                "catalog_title TEXT, last_page INTEGER, total_page INTEGER, PRIMARY KEY (user_id, book_id))"
        )
        db.execSQL(
            "CREATE TABLE media (id TEXT PRIMARY KEY, current_progress INTEGER NOT NULL, " +
                "current_window INTEGER NOT NULL, max_progress INTEGER NOT NULL)"
        )
        // There is no key or unique constraint here, so nothing stops identical bookmark rows.
        // `deleteTempBookmarksById` removes all of a user's rows for the book at once.
        db.execSQL(
            "CREATE TABLE temp_bookmarks (book_id TEXT, user_id TEXT, page INTEGER, " +
                "bookmark_label TEXT, title TEXT, description TEXT)"
        )
        // page is NOT NULL, which is what lets `selectTempHighlight` use `!!` on it. The REAL
        // columns are read back as Float.
        db.execSQL(
            "CREATE TABLE temp_highlight (book_id TEXT, user_id TEXT, type INTEGER, color INTEGER, " +
                "page INTEGER NOT NULL, idx INTEGER, text TEXT, user_note TEXT, hold_x REAL, hold_y REAL, " +
                "width REAL, height REAL, epub_page_id TEXT, epub_rangy TEXT, epub_uuid TEXT, epub_book_id TEXT)"
        )
    }

    /**
     * The constructor passes version 1, so this is not reached. Raising the version would call it,
     * and no table would change.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Stores a borrowed book, or refreshes its row; whether its file is downloaded is kept. */
    fun insertOrUpdateBooksInShelf(book: BookShelfTable) {
        // book_id and is_downloaded are left out, so the update below never touches the download
        // flag.
        val values = ContentValues().apply {
            put("id", book.id)
            put("cover_url", book.coverUrl)
            put("book_title", book.bookTitle)
            put("book_author", book.bookAuthor)
            put("url_file", book.urlFile)
            put("file_ext", book.fileExt)
            put("borrow_key", book.borrowKey)
            put("using_drm", book.usingDrm)
            put("epustaka_id", book.epustakaId)
            put("borrow_end_date", book.borrowEndDate)
        }
        val db = writableDatabase
        // `update` returns the number of changed rows. For example, 0 for a new book_id means
        // book_id is added and the row inserted, with is_downloaded taking its default of 0.
        if (db.update("book_shelf", values, "book_id = ?", arrayOf(book.bookId)) == 0) {
            values.put("book_id", book.bookId)
            db.insert("book_shelf", null, values)
        }
    }

    /** The books on the device's shelf, the downloaded ones first. */
    fun selectBooksInShelf(): List<BookShelfTable> =
        readableDatabase.rawQuery("SELECT * FROM book_shelf ORDER BY is_downloaded DESC, book_title", null).use {
            // The sequence ends when `moveToNext` fails and yields the same cursor each time, so
            // each row is read inside `map`. `toList` runs the whole sequence before `use` closes
            // the cursor. DESC puts is_downloaded 1 before 0, and ties are ordered by title.
            generateSequence { if (it.moveToNext()) it else null }.map { row ->
                BookShelfTable(
                    row.string("id"), row.string("cover_url"), row.string("book_id")!!, row.string("book_title")!!,
                    row.string("book_author"), row.string("url_file")!!, row.string("file_ext"), row.string("borrow_key"),
                    row.int("using_drm") == 1, row.string("epustaka_id"), row.string("borrow_end_date")
                )
            }.toList()
        }

    /** Takes a returned book off the device's shelf. */
    fun deleteBookInShelf(bookId: String) {
        // Only the shelf row goes; the book's reading progress in book_reading is kept.
        writableDatabase.delete("book_shelf", "book_id = ?", arrayOf(bookId))
    }

    /**
     * If bookId is not on the shelf, no row matches and no row is created.
     */
    fun updateDownloadStatusInShelf(bookId: String, isDownloaded: Boolean) {
        val values = ContentValues().apply { put("is_downloaded", isDownloaded) }
        writableDatabase.update("book_shelf", values, "book_id = ?", arrayOf(bookId))
    }

    fun insertBookReading(reading: BookReadingTable) {
        val values = ContentValues().apply {
            put("user_id", reading.userId)
            put("book_id", reading.bookId)
            put("catalog_title", reading.catalogTitle)
            put("last_page", reading.lastPage)
            put("total_page", reading.totalPage)
        }
        // A row with the same user and book is replaced entirely, so a null field in `reading`
        // overwrites the stored value.
        writableDatabase.insertWithOnConflict("book_reading", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun insertMedia(media: MediaTable) {
        val values = ContentValues().apply {
            put("id", media.id)
            put("current_progress", media.mediaCurrentProgressPlay)
            put("current_window", media.mediaCurrentWindowPlay)
            put("max_progress", media.mediaMaxProgressPlay)
        }
        writableDatabase.insertWithOnConflict("media", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * id is the primary key, so there is at most one row; an empty result gives null. The two
     * progress columns are read as Long, and current_window as Int.
     */
    fun selectMedia(id: String): MediaTable? =
        readableDatabase.rawQuery("SELECT * FROM media WHERE id = ?", arrayOf(id)).use {
            if (it.moveToFirst()) MediaTable(
                it.string("id")!!, it.getLong(it.getColumnIndexOrThrow("current_progress")),
                it.int("current_window")!!, it.getLong(it.getColumnIndexOrThrow("max_progress"))
            ) else null
        }

    /**
     * There is no ORDER BY, so the bookmarks come back in no guaranteed order.
     */
    fun selectTempBookmarksById(bookId: String, userId: String): List<TempBookmarksTable> =
        selectTempBookmarks("book_id = ? AND user_id = ?", arrayOf(bookId, userId))

    /** Every bookmark of [userId] still waiting to be sent, of any book. */
    fun selectTempBookmarksByUser(userId: String): List<TempBookmarksTable> =
        selectTempBookmarks("user_id = ?", arrayOf(userId))

    /**
     * `where` is always a fixed fragment from this class; only `args` carry caller values.
     */
    private fun selectTempBookmarks(where: String, args: Array<String>): List<TempBookmarksTable> =
        readableDatabase.rawQuery("SELECT * FROM temp_bookmarks WHERE $where", args).use {
            generateSequence { if (it.moveToNext()) it else null }.map { row ->
                TempBookmarksTable(
                    row.string("book_id"), row.string("user_id"), row.int("page"),
                    row.string("bookmark_label"), row.string("title"), row.string("description")
                )
            }.toList()
        }

    /**
     * This removes every pending bookmark the user has for the book, not a single one.
     */
    fun deleteTempBookmarksById(bookId: String, userId: String) {
        writableDatabase.delete("temp_bookmarks", "book_id = ? AND user_id = ?", arrayOf(bookId, userId))
    }

    fun selectTempHighlightById(bookId: String, userId: String): List<TempHighlightTable> =
        selectTempHighlight("book_id = ? AND user_id = ?", arrayOf(bookId, userId))

    /** Every highlight of [userId] still waiting to be sent, of any book. */
    fun selectTempHighlightByUser(userId: String): List<TempHighlightTable> =
        selectTempHighlight("user_id = ?", arrayOf(userId))

    /** Drops the user's stored highlights of the book, once the server has them. */
    fun deleteTempHighlightById(bookId: String, userId: String) {
        writableDatabase.delete("temp_highlight", "book_id = ? AND user_id = ?", arrayOf(bookId, userId))
    }

    private fun selectTempHighlight(where: String, args: Array<String>): List<TempHighlightTable> =
        readableDatabase.rawQuery("SELECT * FROM temp_highlight WHERE $where", args).use {
            generateSequence { if (it.moveToNext()) it else null }.map { row ->
                TempHighlightTable(
                    row.string("book_id"), row.string("user_id"), row.int("type"), row.int("color"),
                    row.int("page")!!, row.int("idx"), row.string("text"), row.string("user_note"),
                    row.float("hold_x"), row.float("hold_y"), row.float("width"), row.float("height"),
                    row.string("epub_page_id"), row.string("epub_rangy"), row.string("epub_uuid"),
                    row.string("epub_book_id")
                )
            }.toList()
        }

    /**
     * `getColumnIndexOrThrow` throws if the column is missing. Checking `isNull` first returns SQL
     * NULL as null instead of a converted value. The same holds for `int` and `float` below.
     */
    private fun Cursor.string(column: String): String? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    private fun Cursor.int(column: String): Int? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }

    private fun Cursor.float(column: String): Float? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getFloat(it) }
}
