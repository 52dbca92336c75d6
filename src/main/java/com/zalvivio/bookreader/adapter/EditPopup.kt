/*
 * Builds a dialog whose body stacks the given views over an EditText filled with the note. Saving
 * writes the text into the same Bookmark object, redraws the node's row and then notifies, so
 * ListOfContentAct receives the bookmark with its new name.
 */
package com.zalvivio.bookreader.adapter

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.zalvivio.androidreaderlibrary.widgets.TreeListView.TreeNode
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.app.Storage
import com.zalvivio.bookreader.utils.sendNotify

/**
 * Edits the note ([Storage.Bookmark.name]) of a highlight shown by [adapter] at [node]; [views]
 * are shown above the note field. A saved note is redrawn and sent as "highlight_on_edit".
 */
class EditPopup(
    private val anchor: View,
    private val views: MutableList<View>,
    private val node: TreeNode,
    private val adapter: HighlightAdapter,
    private val bookmark: Storage.Bookmark
) {
    fun show() {
        val context = anchor.context
        val note = EditText(context).apply {
            setText(bookmark.name)
            setHint(R.string.bookreader_note)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Each view is added to this layout, so none may already have a parent; addView throws
            // for a view that has one.
            views.forEach { addView(it) }
            addView(note)
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.bookreader_note)
            .setView(content)
            .setPositiveButton(R.string.bookreader_save) { _, _ ->
                bookmark.name = note.text.toString()
                // The row is found by the node's index in adapter.items.
                adapter.notifyItemChanged(adapter.items.indexOf(node))
                sendNotify("highlight_on_edit", bookmark)
            }
            .setNegativeButton(R.string.moco_cancel, null)
            .show()
    }
}
