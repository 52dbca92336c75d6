/*
 * Displays a book's highlights as rows in a TreeRecyclerView, with one child node under the
 * adapter's root for each Storage.Bookmark. The constructor builds the nodes first and then calls
 * load(). onCreateViewHolder reads the theme preference into a shared field, and onBindViewHolder
 * uses that field to pick text colors, so binding depends on a holder having been created first. A
 * tap sends "highlight_on_select" with the bookmark. A long press opens a menu to edit, share or
 * delete it, and delete asks for confirmation, sends "highlight_on_delete", drops the node from
 * items and redraws the list.
 */
package com.zalvivio.bookreader.adapter

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.zalvivio.androidreaderlibrary.preferences.OptimizationPreferenceCompat
import com.zalvivio.androidreaderlibrary.widgets.TextMax
import com.zalvivio.androidreaderlibrary.widgets.TreeListView.TreeNode
import com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.app.BookApplication
import com.zalvivio.bookreader.app.Storage
import com.zalvivio.bookreader.utils.sendNotify

class HighlightAdapter : TreeRecyclerView.TreeAdapter<HighlightAdapter.BMHolder> {

    /**
     * Assigned in onCreateViewHolder.
     */
    private lateinit var mSharedpref : SharedPreferences
    /**
     * Declared lateinit and set only in onCreateViewHolder, so reading it before any holder exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var theme: String

    /**
     * Root must hold its children before the no-argument load() is called, which is why the two
     * calls come in this order.
     */
    constructor(tree: List<Storage.Bookmark>) {
        load(root, tree)
        load()
    }

    /**
     * Each bookmark becomes a direct child of r, in list order. An empty list adds nothing, and
     * equal bookmarks still get separate nodes.
     */
    fun load(r: TreeNode, tree: List<Storage.Bookmark>) {
        for (s in tree) {
            val n = TreeNode(r, s)
            r.nodes.add(n)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BMHolder {
        // Reread whenever a holder is created, so every later bind uses the newest value.
        mSharedpref = PreferenceManager.getDefaultSharedPreferences(parent.context)
        // getString can return null, so the elvis falls back to the Light theme name.
        theme = mSharedpref.getString(BookApplication.PREFERENCE_THEME, parent.context.getString(R.string.Theme_Light))
                ?: parent.context.getString(R.string.Theme_Light)
        return BMHolder(LayoutInflater.from(parent.context).inflate(R.layout.toc_bm_item, parent, false))
    }

    override fun onBindViewHolder(holder: BMHolder, position: Int) {
        // Looks up the node through the holder's current adapter position instead of the position
        // argument.
        val node = getItem(holder.getAdapterPosition(this))
        val bm = node.tag as Storage.Bookmark
        val expand = holder.itemView.findViewById<View>(R.id.expand) as ImageView
        // INVISIBLE keeps the arrow's space so text stays aligned. Nodes built by load have no
        // children, so their arrow is hidden.
        if (node.nodes.isEmpty()) expand.visibility = View.INVISIBLE
        else expand.visibility = View.VISIBLE
        expand.setImageResource(if (node.expanded) R.drawable.ic_expand_less_moco_bookreader else R.drawable.ic_expand_more_moco_bookreader)
        // Indents by 20 px per level, so a level-2 node gets 40 px of left padding.
        holder.itemView.setPadding(node.level * 20, 0, 0, 0)
        if (node.selected) {
            holder.text.setTypeface(null, Typeface.BOLD)
            holder.image.setColorFilter(null)
        } else {
            holder.image.setColorFilter(Color.GRAY)
            holder.text.setTypeface(null, Typeface.NORMAL)
        }

        //set theme here
        if (theme == holder.itemView.context.getString(R.string.Theme_Light)) {
            holder.text.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.tab_indicator_text))
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.tab_indicator_text))
        } else {
            holder.text.setTextColor(Color.WHITE)
            holder.name.setTextColor(Color.WHITE)
        }
        // Newlines become spaces so a multi-line highlight reads as one run of text.
        holder.text.text = bm.text.replace("\n".toRegex(), " ")
        val name: String? = bm.name
        // A null or empty name hides the whole TextMax container with GONE, so it takes no space.
        if (name == null || name.isEmpty()) {
            (holder.name.parent as TextMax).visibility = View.GONE
        } else {
            (holder.name.parent as TextMax).visibility = View.VISIBLE
            holder.name.text = name.replace("\n".toRegex(), " ")
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Looks the node up again at click time because the row may have moved since it
                // was bound.
                val node = this@HighlightAdapter.getItem(holder.getAdapterPosition(this@HighlightAdapter))
                val b: Storage.Bookmark = node.tag as Storage.Bookmark
                sendNotify("highlight_on_select", b)
            }
        })
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Returning true below consumes the long press so no click follows it.
                val popup = PopupMenu(holder.itemView.context, holder.itemView)
                val inflater = MenuInflater(holder.itemView.context)
                inflater.inflate(R.menu.bookmark_menu, popup.menu)
                popup.setOnMenuItemClickListener { item: MenuItem ->
                    val id = item.itemId
                    if (id == R.id.action_edit) {
                        // Passes an empty list of extra views, together with the node, this
                        // adapter and the bookmark.
                        EditPopup(holder.itemView,
                                mutableListOf<View>(),
                                node,
                                this@HighlightAdapter,
                                bm).show()
                    } else if (id == R.id.action_open) {
                        val p = node.parent
                        if (p != this@HighlightAdapter.root) {
                            val b: Storage.Book = p.tag as Storage.Book
                        }
                    } else if (id == R.id.action_share) {
                        val p = node.parent
                        val title: String
                        // A node directly under root uses the bookmark name, and any other node
                        // takes its parent's Storage.Book title. All nodes built by load sit under
                        // root.
                        title =
                                if (p == this@HighlightAdapter.root) bm.name
                                else {
                                    val b = p.tag as Storage.Book
                                    Storage.getTitle(b.info)
                                }
                        // trimIndent strips the common indent, leaving the highlight text, a blank
                        // line, then the name.
                        val text = """
                        ${bm.text}
                        
                        ${bm.name}
                        """.trimIndent()
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.setType("text/plain")
                        sharingIntent.putExtra(Intent.EXTRA_EMAIL, "")
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title)
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
                        // The share chooser starts only when isCallable accepts the intent.
                        if (OptimizationPreferenceCompat.isCallable(holder.itemView.context, sharingIntent)) holder.itemView.context.startActivity(sharingIntent)
                    } else if (id == R.id.action_delete) {
                        // Deletion runs only from the positive button; cancel closes the dialog
                        // without changes.
                        val builder = AlertDialog.Builder(holder.itemView.context)
                        builder.setTitle(R.string.delete_bookmark)
                        builder.setMessage(R.string.moco_are_you_sure)
                        builder.setPositiveButton(holder.itemView.context.getString(R.string.moco_ok)) { dialog: DialogInterface?, which: Int ->
                            val p = node.parent
                            if (p == this@HighlightAdapter.root) {
                                sendNotify("highlight_on_delete", bm)
                            } else {
                                val b: Storage.Book = p.tag as Storage.Book
                                sendNotify("highlight_on_delete", bm)
                            }
                            // Removes the node from the flat items list, then redraws every row.
                            this@HighlightAdapter.items.remove(node)
                            this@HighlightAdapter.notifyDataSetChanged()
                        }
                        builder.setNegativeButton(holder.itemView.context.getString(R.string.moco_cancel)) { dialog: DialogInterface?, which: Int -> }
                        builder.show()
                    }
                    // Every menu item is reported as handled.
                    true
                }
                popup.show()
                return true
            }
        })
    }

    /**
     * Looks up the three views of toc_bm_item once per holder, so binding reuses them.
     */
    inner class BMHolder(itemView: View) : TreeRecyclerView.TreeHolder(itemView) {
        val image: ImageView = itemView.findViewById<View>(R.id.image) as ImageView
        val text: TextView = itemView.findViewById<View>(R.id.text) as TextView
        val name: TextView = itemView.findViewById<View>(R.id.name) as TextView
    }
}
