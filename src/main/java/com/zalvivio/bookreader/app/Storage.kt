package com.zalvivio.bookreader.app

import android.content.Context
import com.google.gson.Gson

/**
 * The reader's own storage: for each reader and book, its page bookmarks, its highlights
 * ([Bookmark]) and the page it was left on ([Notes]), kept on the device.
 */
object Storage {

    /** A highlight: the [text] marked on page [page] (from 0) and the reader's note, [name]. */
    class Bookmark(var text: String, var name: String, val page: Int)

    /** A book, by its [info]. */
    class Book(val info: Info)

    /** What is known of a book. */
    class Info(val title: String)

    /** One reader's notes in one book: page (from 0) to bookmark label, highlights, last page. */
    class Notes(
        val bookmarks: HashMap<Int, String> = HashMap(),
        val highlights: MutableList<Bookmark> = ArrayList(),
        var page: Int = -1
    )

    private val gson = Gson()

    fun getTitle(info: Info): String = info.title

    fun load(context: Context, bookId: String, userId: String): Notes =
        prefs(context).getString("$userId:$bookId", null)?.let { gson.fromJson(it, Notes::class.java) } ?: Notes()

    /** Applies [change] to the stored notes and keeps the result. */
    fun update(context: Context, bookId: String, userId: String, change: (Notes) -> Unit): Notes =
        load(context, bookId, userId).also {
            change(it)
            prefs(context).edit().putString("$userId:$bookId", gson.toJson(it)).apply()
        }

    private fun prefs(context: Context) = context.getSharedPreferences("bookreader_storage", Context.MODE_PRIVATE)
}
