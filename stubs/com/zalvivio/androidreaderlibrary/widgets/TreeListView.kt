// Stand-in for the reader's widget library (com.zalvivio.androidreaderlibrary, a repackaged
// Android widget library that can't be had here): the tree node its tree lists share.
package com.zalvivio.androidreaderlibrary.widgets

/**
 * Holds [TreeNode], the node of the trees that [TreeRecyclerView] shows.
 */
object TreeListView {

    /**
     * One node of a tree: its [tag] (what the row shows), its child [nodes] and its [level]
     * (root is 0, its children 1...). A root is made with no arguments and has no parent.
     */
    class TreeNode() {
        lateinit var parent: TreeNode
        var tag: Any? = null
        val nodes: MutableList<TreeNode> = ArrayList()
        var level = 0
        var expanded = false
        var selected = false

        constructor(parent: TreeNode, tag: Any?) : this() {
            this.parent = parent
            this.tag = tag
            level = parent.level + 1
        }
    }
}
