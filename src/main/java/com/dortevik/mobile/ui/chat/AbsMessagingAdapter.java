package com.dortevik.mobile.ui.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.mobile.ui.common.contacts.ImageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * List adapter of the chat screens with a selection mode: while it is on, clicks check and
 * uncheck items, and unchecking the last checked item turns the mode off.
 */
public abstract class AbsMessagingAdapter<T> extends LoadingRecyclerViewAdapter<T> {

    /**
     * Both callbacks get the adapter position of the row.
     */
    public interface ListActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    @Nullable
    final ListActionListener mListener;
    @NonNull
    final ImageHelper mImageHelper;
    @NonNull
    final RecyclerViewSelection<T> mSelection;

    AbsMessagingAdapter(Context context, OnLoadMoreListener loadMoreListener, @Nullable ListActionListener listener) {
        super(context, loadMoreListener);
        mListener = listener;
        mImageHelper = new ImageHelper(context);
        mSelection = getSelection();
    }

    /**
     * Builds the selection of this list; called once, from the constructor.
     */
    abstract RecyclerViewSelection<T> getSelection();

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
    void removeSelectedItems() {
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
