// Stand-in for the reader's widget library (com.zalvivio.androidreaderlibrary, a repackaged
// Android widget library that can't be had here): a RecyclerView over a tree of nodes.
package com.zalvivio.androidreaderlibrary.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.androidreaderlibrary.widgets.TreeListView.TreeNode

/**
 * A vertical list of the visible nodes of a tree: the children of [TreeAdapter.root], and the
 * children of every expanded node under its parent.
 */
class TreeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    /**
     * Adapter over the tree under [root]; [load] lays the visible nodes out into [items].
     */
    abstract class TreeAdapter<H : TreeHolder> : RecyclerView.Adapter<H>() {
        val root = TreeNode()
        val items: MutableList<TreeNode> = ArrayList()

        fun load() {
            items.clear()
            add(root)
            notifyDataSetChanged()
        }

        private fun add(node: TreeNode) {
            for (n in node.nodes) {
                items.add(n)
                if (n.expanded) add(n)
            }
        }

        fun getItem(position: Int): TreeNode = items[position]

        override fun getItemCount(): Int = items.size
    }

    /**
     * A row of a [TreeAdapter].
     */
    open class TreeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The row's position among [adapter]'s items. */
        fun getAdapterPosition(adapter: TreeAdapter<*>): Int = bindingAdapterPosition
    }
}
