package com.zalvivio.bookreader.app

import android.content.ContentValues
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import com.zalvivio.ilibrarycore.model.local.TempHighlightTable

/*
 * What the reader adds to the app's database (LocalELibraryDBRepository): the bookmarks and
 * highlights made in the reader wait in temp_bookmarks and temp_highlight until the book detail
 * screen sends them; one taken away or edited before that is dropped or changed there too. The
 * calls block: the reader runs them off the main thread.
 */

fun LocalELibraryDBRepository.insertTempBookmarks(row: TempBookmarksTable) {
    writableDatabase.insert("temp_bookmarks", null, ContentValues().apply {
        put("book_id", row.bookId)
        put("user_id", row.userId)
        put("page", row.page)
        put("bookmark_label", row.bookmarkLabel)
        put("title", row.title)
        put("description", row.description)
    })
}

fun LocalELibraryDBRepository.deleteTempBookmarks(bookId: String, userId: String, page: Int) {
    writableDatabase.delete(
        "temp_bookmarks", "book_id = ? AND user_id = ? AND page = ?", arrayOf(bookId, userId, page.toString())
    )
}

fun LocalELibraryDBRepository.insertTempHighlight(row: TempHighlightTable) {
    writableDatabase.insert("temp_highlight", null, ContentValues().apply {
        put("book_id", row.bookId)
        put("user_id", row.userId)
        put("type", row.type)
        put("color", row.color)
        put("page", row.page)
        put("idx", row.index)
        put("text", row.text)
        put("user_note", row.userNote)
    })
}

fun LocalELibraryDBRepository.deleteTempHighlight(bookId: String, userId: String, page: Int, text: String) {
    writableDatabase.delete(
        "temp_highlight", "book_id = ? AND user_id = ? AND page = ? AND text = ?",
        arrayOf(bookId, userId, page.toString(), text)
    )
}

fun LocalELibraryDBRepository.updateTempHighlightNote(bookId: String, userId: String, page: Int, text: String, note: String) {
    writableDatabase.update(
        "temp_highlight", ContentValues().apply { put("user_note", note) },
        "book_id = ? AND user_id = ? AND page = ? AND text = ?", arrayOf(bookId, userId, page.toString(), text)
    )
}
