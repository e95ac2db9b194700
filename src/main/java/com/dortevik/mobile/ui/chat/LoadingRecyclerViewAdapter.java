/*
 * Base RecyclerView adapter for lists that load more rows on demand, where a null entry in mItems
 * stands for a loading row. attachToParentView binds the adapter and a scroll listener to one
 * RecyclerView; when scrolling stops with the last row fully visible, the listener asks for more.
 * showProgressView appends a null row and hideProgressView removes the null closest to the end.
 * addNew puts items at the front and addItems appends them, so getLastItem returns position 0 and
 * getFirstItem returns the row before any trailing loading row. Subclasses supply
 * onBindViewHolder.
 */
package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

abstract class LoadingRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int VIEW_TYPE_ITEM = 0;
    static final int VIEW_TYPE_LOADING = 1;

    private final OnLoadMoreListener mOnLoadMoreListener;
    private RecyclerView mParent = null;

    interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mOnLoadMoreListener == null)
                return;

            // The parent must use a LinearLayoutManager, or this cast throws.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null)
                return;

            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

            final int positionOfLastItem = (totalItemCount - 1);
            // Fires only once scrolling has stopped and the final row, which may be the loading
            // row, is fully visible; with 20 rows that means position 19. An empty list never
            // triggers it.
            if (totalItemCount != 0 && lastVisibleItemPosition == positionOfLastItem && newState == RecyclerView.SCROLL_STATE_IDLE)
                mOnLoadMoreListener.onLoadMore();
        }
    };

    ArrayList<T> mItems;
    LayoutInflater mLayoutInflater;
    Context mContext;

    LoadingRecyclerViewAdapter(Context context, OnLoadMoreListener onLoadMoreListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public final void attachToParentView(RecyclerView parent) {
        // Reattaching the same view is skipped so the scroll listener is not added twice; passing
        // null detaches from the current view.
        if (parent == mParent)
            return;

        if (mParent != null) {
            mParent.removeOnScrollListener(mOnScrollListener);
            mParent.setAdapter(null);
        }

        mParent = parent;
        if (mParent != null) {
            mParent.addOnScrollListener(mOnScrollListener);
            mParent.setAdapter(this);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the loading-row layout here.
        final View view = mLayoutInflater.inflate(R.layout.layout_loading_item, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    int getOnlyItemsCount() {
        int allItemsCount = getItemCount();
        if (allItemsCount == 0)
            return allItemsCount;

        final int lastItemPos = allItemsCount - 1;
        // A trailing loading row is not counted if a row sits before it: 5 rows ending in null
        // give 4, while a list holding one null row still gives 1.
        if (getItemViewType(lastItemPos) == VIEW_TYPE_LOADING && isPositionValid(lastItemPos - 1))
                return lastItemPos;

        return allItemsCount;
    }

    void updateItems(List<T> items) {
        if (items == null || items.isEmpty())
            mItems.clear();
        else {
            mItems.clear();
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    void addItem(T item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    void addItems(List<T> items) {
        if (items == null || items.isEmpty())
            return;
        final int initialSize = mItems.size();
        mItems.addAll(items);
        final int lastPrevPos = initialSize - 1;
        // The row that was last before the append is rebound before the new range is reported.
        if (isPositionValid(lastPrevPos))
            notifyItemChanged(lastPrevPos);
        notifyItemRangeInserted(initialSize, items.size());
    }

    void addNew(T item) {
        mItems.add(0, item);
        notifyDataSetChanged();
    }

    void addNew(Iterable<T> items) {
        // Each item goes to index 0, so the iterable ends up reversed: adding a then b in front of
        // x gives b, a, x.
        for(T item : items)
            mItems.add(0, item);
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        if (isPositionValid(pos)) {
            mItems.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public T getItem(int position) {
        return isPositionValid(position) ? mItems.get(position) : null;
    }

    @Nullable
    T getFirstItem() {
        final int firstItemPos = getOnlyItemsCount();
        return firstItemPos == 0 ? null : getItem(firstItemPos - 1);
    }

    @Nullable
    T getLastItem() {
        final int lastItemPos = getOnlyItemsCount() - 1;
        // Position 0 is where addNew inserts; the count check returns null only for an empty list.
        return lastItemPos < 0 ? null : getItem(0);
    }

    void showProgressView() {
        addItem(null);
    }

    void hideProgressView() {
        final ArrayList<T> items = mItems;
        // Walks from the end so only the null nearest the end is removed; previousIndex is read
        // before previous() so the notified index matches the removed element.
        for(ListIterator<T> it = items.listIterator(items.size()); it.hasPrevious(); ) {
            final int index = it.previousIndex();
            if (it.previous() == null) {
                it.remove();
                notifyItemRemoved(index);
                break;
            }
        }
    }

    boolean isPositionValid(int position) {
        return position >= 0 && position < mItems.size();
    }
}
