package com.dortevik.mobile.ui.messaging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * List adapter of the messaging screens with a selection mode: while it is on, rows show whether
 * they are checked, and unchecking the last checked item turns the mode off.
 */
public abstract class AbsMessagingAdapter<T> extends LoadingRecyclerViewAdapter<T> {

    @NonNull
    protected final RecyclerViewSelection<T> mSelection;

    public AbsMessagingAdapter(Context context, OnLoadMoreListener loadMoreListener, RecyclerView recyclerView) {
        super(context, loadMoreListener, recyclerView);
        mSelection = getSelection();
    }

    /**
     * Builds the selection of this list; called once, from the constructor.
     */
    public abstract RecyclerViewSelection<T> getSelection();

    public boolean isSelectable() {
        return mSelection.isSelectable();
    }

    /**
     * Turning the mode off unchecks every item. Rows are rebound only when the mode changes.
     */
    public void setSelectable(boolean selectable) {
        if (mSelection.isSelectable() == selectable) {
            return;
        }
        mSelection.setSelectable(selectable);
        notifyDataSetChanged();
    }

    /**
     * Checks or unchecks the item. Unchecking the last checked item ends the selection mode.
     */
    public void changeItemState(@Nullable T item) {
        if (item == null || !mSelection.isSelectable()) {
            return;
        }
        mSelection.changeItemState(item);
        if (mSelection.getSelectedItemsSize() == 0) {
            setSelectable(false);
            return;
        }
        int position = mItems.indexOf(item);
        if (isPositionValid(position)) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows exactly these items as checked; null or an empty list ends the selection mode.
     */
    public void setSelectedItems(@Nullable List<T> items) {
        if (items == null || items.isEmpty()) {
            setSelectable(false);
            return;
        }
        mSelection.setSelectable(true);
        mSelection.setSelectedItems(items);
        notifyDataSetChanged();
    }

    public int getSelectedItemsSize() {
        return mSelection.getSelectedItemsSize();
    }

    /**
     * A copy, in the order the items were checked.
     */
    @NonNull
    public ArrayList<T> getSelectedItems() {
        return mSelection.getSelectedItems();
    }

    /**
     * Drops the checked items from the list; the selection itself is left as it is.
     */
    public void removeSelectedItems() {
        Set<String> selectedKeys = mSelection.getSelectedItemsKeys();
        for (Iterator<T> iterator = mItems.iterator(); iterator.hasNext(); ) {
            T item = iterator.next();
            String key = mSelection.getKey(item);
            if (item != null && key != null && selectedKeys.contains(key)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }
}
