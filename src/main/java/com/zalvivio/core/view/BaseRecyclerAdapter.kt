package com.zalvivio.core.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zalvivio.core.model.BaseModel

/**
 * The base of the app's list adapters. It holds the items (data, also read as listData) and the
 * paging state: while a next page loads (setLoading, until setLoaded or loadMore(false)) a last
 * row of view type VIEW_TYPE_LOAD_MORE follows the items. An item's view type is -1, or its own
 * viewType when it is a BaseModel. Subclasses create and bind the rows.
 */
abstract class BaseRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<Any?> = ArrayList()

    /**
     * The items, for the subclasses' rows; the same list as listData. Protected, so that a
     * caller's own `data` inside `adapter.run { }` stays the caller's.
     */
    @get:JvmName("data")
    protected val data: MutableList<Any?>
        get() = items

    @get:JvmName("listData")
    val listData: MutableList<Any?>
        get() = items

    fun getData(): MutableList<Any?> = items

    fun getListData(): MutableList<Any?> = items

    /** Whether a next page is being loaded. */
    @get:JvmName("isLoadingMore")
    val loadMore: Boolean
        get() = loadingMore

    private var loadingMore = false
    private var refreshing = false

    fun getLoadMore(): Boolean = loadingMore

    /** Shows (true) or removes (false) the loading row, as setLoading and setLoaded. */
    fun loadMore(loadMore: Boolean) = if (loadMore) setLoading() else setLoaded()

    /** Whether the list is being reloaded from its first page (no next page is asked then). */
    fun swipeRefresh(refresh: Boolean) {
        refreshing = refresh
    }

    /** Shows the loading row below the items. */
    fun setLoading() {
        if (loadingMore) return
        loadingMore = true
        notifyItemInserted(items.size)
    }

    /** Removes the loading row. */
    fun setLoaded() {
        if (!loadingMore) return
        loadingMore = false
        notifyItemRemoved(items.size)
    }

    fun setDatas(list: List<Any?>?) {
        items.clear()
        items.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun addData(list: List<Any?>?) {
        val start = items.size
        items.addAll(list.orEmpty())
        notifyItemRangeInserted(start, list.orEmpty().size)
    }

    fun addItem(item: Any?) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun changeItem(item: Any?, position: Int) {
        items[position] = item
        notifyItemChanged(position)
    }

    fun deleteItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Calls onLoadMore(number of items) when the user scrolls down to within visibleThreshold
     * rows of the end, unless a page is already loading or the list is being reloaded.
     */
    fun addSupportLoadMore(
        recyclerView: RecyclerView,
        visibleThreshold: Int,
        onLoadMore: (Int) -> Unit
    ) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0 || loadingMore || refreshing) return
                val last = when (val manager = recyclerView.layoutManager) {
                    is LinearLayoutManager -> manager.findLastVisibleItemPosition()
                    is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: return
                    else -> return
                }
                if (last + visibleThreshold >= itemCount - 1) {
                    onLoadMore(items.size)
                }
            }
        })
    }

    override fun getItemCount(): Int = items.size + if (loadingMore) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (position >= items.size) return VIEW_TYPE_LOAD_MORE
        return (items[position] as? BaseModel)?.viewType ?: VIEW_TYPE_ITEM
    }

    companion object {
        const val VIEW_TYPE_ITEM = -1
        const val VIEW_TYPE_LOAD_MORE = -2
    }
}
