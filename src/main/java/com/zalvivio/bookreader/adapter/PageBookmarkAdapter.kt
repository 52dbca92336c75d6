/*
 * Shows page bookmarks, a map from page number to label, as rows in a TreeRecyclerView in
 * ascending page order. The constructor copies the map into a TreeMap and adds each entry under
 * the adapter's root before calling load(). Theme handling follows the same order as the highlight
 * list: onCreateViewHolder stores the preference in a field that onBindViewHolder reads. Each row
 * shows only the label and hides the name container. A tap sends "bookmark_on_select" with the
 * entry, and a long press shows the bookmark menu.
 */
package com.zalvivio.bookreader.adapter

import android.content.SharedPreferences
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

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.zalvivio.androidreaderlibrary.widgets.TextMax
import com.zalvivio.androidreaderlibrary.widgets.TreeListView.TreeNode
import com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView
import com.zalvivio.bookreader.R
import com.zalvivio.bookreader.app.BookApplication
import com.zalvivio.bookreader.utils.sendNotify

import java.util.TreeMap

class PageBookmarkAdapter : TreeRecyclerView.TreeAdapter<PageBookmarkAdapter.BMHolder> {

    private lateinit var mSharedpref : SharedPreferences
    /**
     * Lateinit; reading it before onCreateViewHolder has run throws.
     */
    private lateinit var theme: String

    constructor(tree: HashMap<Int, String>) {
        load(root, tree)
        load()
    }

    /**
     * TreeMap orders by key, so {12:"b", 3:"a"} yields page 3 then page 12. Keys are unique, so
     * there is one node per page, and an empty map adds nothing.
     */
    fun load(r: TreeNode, map: HashMap<Int, String>) {
        // sorted by page number
        val treeMap = TreeMap<Int, String>()
        treeMap.putAll(map)
        val values = treeMap.entries
        for (s in values) {
            // The tag is the Map.Entry itself, holding both the page and its label.
            val n = TreeNode(r, s)
            r.nodes.add(n)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BMHolder {
        mSharedpref = PreferenceManager.getDefaultSharedPreferences(parent.context)
        // Falls back to the Light theme name when the stored value is null.
        theme = mSharedpref.getString(BookApplication.PREFERENCE_THEME, parent.context.getString(R.string.Theme_Light))
                ?: parent.context.getString(R.string.Theme_Light)
        return BMHolder(LayoutInflater.from(parent.context).inflate(R.layout.toc_bm_item, parent, false))
    }

    override fun onBindViewHolder(holder: BMHolder, position: Int) {
        val node = getItem(holder.getAdapterPosition(this))
        // An unchecked cast that holds because load tags every node with an entry.
        val bm = node.tag as Map.Entry<Int, String>
        val expand = holder.itemView.findViewById<View>(R.id.expand) as ImageView
        if (node.nodes.isEmpty()) expand.visibility = View.INVISIBLE
        else expand.visibility = View.VISIBLE
        expand.setImageResource(if (node.expanded) R.drawable.ic_expand_less_moco_bookreader else R.drawable.ic_expand_more_moco_bookreader)
        // Adds 20 px of left padding per tree level.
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
        // The label is shown as stored, with no newline replacement.
        holder.text.text = bm.value
        (holder.name.parent as TextMax).visibility = View.GONE
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Resolved again on click because the row's position may have changed since
                // binding.
                val node = this@PageBookmarkAdapter.getItem(holder.getAdapterPosition(this@PageBookmarkAdapter))
                val b: Map.Entry<Int, String> = node.tag as Map.Entry<Int, String>
                // The payload is the whole entry, so a receiver gets both the page number and the
                // label.
                sendNotify("bookmark_on_select", b)
            }
        })
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val popup = PopupMenu(holder.itemView.context, holder.itemView)
                val inflater = MenuInflater(holder.itemView.context)
                inflater.inflate(R.menu.bookmark_menu, popup.menu)
                // Returns true, so every menu selection counts as handled.
                popup.setOnMenuItemClickListener { item: MenuItem ->
                    item.itemId
                    true
                }
                popup.show()
                // Consumes the long press so it is not also treated as a click.
                return true
            }
        })
    }

    /**
     * Caches the row's three views once per holder.
     */
    inner class BMHolder(itemView: View) : TreeRecyclerView.TreeHolder(itemView) {
        val image: ImageView = itemView.findViewById<View>(R.id.image) as ImageView
        val text: TextView = itemView.findViewById<View>(R.id.text) as TextView
        val name: TextView = itemView.findViewById<View>(R.id.name) as TextView
    }
}
