/*
 * Wraps each (title, page) pair as a TreeNode child of the inherited root and calls load once
 * every node is in place. Each row is bound back from its node's tag, and a tap sends that row's
 * page through sendNotify.
 */
package com.zalvivio.bookreader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvivio.androidreaderlibrary.widgets.TreeListView.TreeNode
import com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView
import com.zalvivio.bookreader.databinding.TocBmItemBinding
import com.zalvivio.bookreader.utils.sendNotify

/**
 * Lists a book's chapters (title to first page, from 0) as one flat level under root. A chosen
 * chapter is sent as "toc_on_select" with its page.
 */
class TocAdapter(chapters: List<Pair<String, Int>>) : TreeRecyclerView.TreeAdapter<TocAdapter.TocHolder>() {

    init {
        chapters.forEach { root.nodes.add(TreeNode(root, it)) }
        load()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocHolder =
        TocHolder(TocBmItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TocHolder, position: Int) {
        // The cast holds because init gives every node a Pair<String, Int> as its tag.
        @Suppress("UNCHECKED_CAST")
        val chapter = getItem(position).tag as Pair<String, Int>
        // INVISIBLE keeps the arrow's space, so the titles stay lined up; GONE removes the label
        // and its space.
        holder.binding.expand.visibility = View.INVISIBLE
        holder.binding.lName.visibility = View.GONE
        holder.binding.text.text = chapter.first
        // Holders are recycled, so the listener is set again on each bind to capture this row's
        // page.
        holder.itemView.setOnClickListener { sendNotify("toc_on_select", chapter.second) }
    }

    class TocHolder(val binding: TocBmItemBinding) : TreeRecyclerView.TreeHolder(binding.root)
}
