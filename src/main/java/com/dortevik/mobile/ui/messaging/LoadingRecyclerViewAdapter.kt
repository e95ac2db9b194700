/*
 * Base RecyclerView adapter that keeps its rows in a nullable list, where a null entry stands for
 * a loading placeholder row, and asks a listener for more data when scrolling stops at the end.
 * Subclasses supply item binding. showProgressView appends the placeholder and hideProgressView
 * removes the last one, while addItems appends a page and addNew prepends. The scroll listener is
 * set up once in the constructor from the RecyclerView's layout manager, so that manager must
 * already be attached. Every mutation changes mItems first and then sends the matching notify
 * call.
 */
package com.dortevik.mobile.ui.messaging

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R

abstract class LoadingRecyclerViewAdapter<T>(val mContext: Context,
                                             private val mOnLoadMoreListener: OnLoadMoreListener,
                                             recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    var mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    @JvmField
    var mItems = ArrayList<T?>()

    init {
        // The layout manager must be set before the adapter is built: a null one skips load-more
        // entirely, and a non-null manager that is not a LinearLayoutManager makes this cast
        // throw.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
        if (linearLayoutManager != null) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (mOnLoadMoreListener == null) {
                        return
                    }
                    // Both counts include a trailing placeholder, so with 20 rows and index 19
                    // fully visible when scrolling goes idle, onLoadMore fires, and it fires again
                    // on every later idle stop at the end.
                    val totalItemCount = linearLayoutManager.itemCount
                    val lastItemVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    // Request more data once the list has stopped scrolling at its very end
                    if (totalItemCount != 0 && lastItemVisibleItem == totalItemCount - 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mOnLoadMoreListener.onLoadMore()
                    }
                }
            })
        }
    }

    /**
     * firstItem reads the highest index below any placeholder, and lastItem reads index 0, the end
     * that addNew inserts at; both give null on an empty list.
     */
    val firstItem get() = if (onlyItemsCount == 0) null else getItem(onlyItemsCount - 1)

    val lastItem get() = if (onlyItemsCount == 0) null else getItem(0)

    // Item count without a trailing loading placeholder
    val onlyItemsCount: Int
        get() {
            // For [a, b, null] this returns 2, but a lone [null] still counts as 1 because
            // position -1 is invalid.
            val itemCount = itemCount
            return if (itemCount == 0 ||
                    getItemViewType(itemCount - 1) != LoadingRecyclerViewAdapter.Companion.VIEW_TYPE_LOADING || !isPositionValid(itemCount - 2)) {
                itemCount
            } else itemCount - 1
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type gets the loading layout here, so item rows need an override.
        val itemView = mLayoutInflater.inflate(R.layout.layout_loading_item, parent, false)
        return LoadingViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        return if (mItems[position] != null)
            LoadingRecyclerViewAdapter.Companion.VIEW_TYPE_ITEM
        else LoadingRecyclerViewAdapter.Companion.VIEW_TYPE_LOADING
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Both branches clear the list, and the full refresh also drops any placeholder.
     */
    fun updateItems(items: List<T>) {
        if (items.isNotEmpty()) {
            mItems.clear()
            mItems.addAll(items)
        } else mItems.clear()

        notifyDataSetChanged()
    }

    open fun addItems(itemsToAdd: List<@JvmSuppressWildcards T>) {
        if (itemsToAdd.isEmpty()) return

        // With 3 rows and 2 added, row 2 is marked changed and positions 3 to 4 are inserted; a
        // placeholder that was already last stays in front of the new rows.
        val previousItemsCount = mItems.size
        mItems.addAll(itemsToAdd)

        val lastExistedItem = previousItemsCount - 1
        if (isPositionValid(lastExistedItem)) {
            notifyItemChanged(lastExistedItem)
        }

        notifyItemRangeInserted(previousItemsCount, itemsToAdd.size);
    }

    fun addNew(item: T) {
        mItems.add(0, item);
        notifyDataSetChanged()
    }

    /**
     * Each item goes to index 0 in turn, so adding [x, y] to [a] gives [y, x, a].
     */
    fun addNew(items: Iterable<T>) {
        for (item: T in items) {
            mItems.add(0, item)
        }
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        if (isPositionValid(position)) {
            mItems.removeAt(position);
            notifyItemRemoved(position);
        }
    }

    fun getItem(position: Int): T? {
        return if (isPositionValid(position)) {
            mItems[position]
        } else null
    }

    fun showProgressView() {
        // Appends at most one placeholder: nothing is added when the last entry is already null,
        // and an empty list gets one.
        if (mItems.isEmpty() || mItems.last() != null) {
            addItem(null)
        }
    }

    fun hideProgressView() {
        // Walks back from the end and removes only the last null, notifying its index, so [a,
        // null, b, null] becomes [a, null, b].
        val iterator = mItems.listIterator(mItems.size)
        while (iterator.hasPrevious()) {
            val index = iterator.previousIndex()
            if (iterator.previous() == null) {
                iterator.remove()
                notifyItemRemoved(index)
                break
            }
        }
    }

    fun isPositionValid(position: Int): Boolean {
        // On an empty list the range 0..-1 is empty, so every position is invalid.
        return position in 0..(mItems.size - 1)
    }

    /**
     * Only showProgressView calls this; it notifies the insert at the new last index.
     */
    private fun addItem(item: T?) {
        mItems.add(item)
        notifyItemInserted(mItems.size - 1)
    }

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_LOADING = 1
    }

    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }

}
