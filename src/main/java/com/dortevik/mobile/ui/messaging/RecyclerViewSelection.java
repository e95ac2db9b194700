package com.dortevik.mobile.ui.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The checked items of a list, kept by key in the order they were checked. Items are compared by
 * the key that subclasses give, so a refreshed copy of an item stays checked.
 */
public abstract class RecyclerViewSelection<T> {

    public enum Mode {
        /** Checking an item unchecks the one checked before. */
        SINGLE_SELECTION,
        /** Any number of items can be checked. */
        MULTI_SELECTION
    }

    @NonNull
    private final Mode mSelectionMode;
    private final LinkedHashMap<String, T> mSelectedItems = new LinkedHashMap<>();
    private boolean mIsSelectable;

    protected RecyclerViewSelection() {
        this(Mode.MULTI_SELECTION);
    }

    protected RecyclerViewSelection(@NonNull Mode defaultSelectionMode) {
        mSelectionMode = defaultSelectionMode;
    }

    /**
     * The key that identifies an item; null for an item that can't be selected.
     */
    @Nullable
    public abstract String getKey(@Nullable T model);

    public boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * Leaving selection mode unchecks every item.
     */
    public void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
        if (!selectable) {
            mSelectedItems.clear();
        }
    }

    public boolean isItemChecked(@Nullable T item) {
        String key = getKey(item);
        return mIsSelectable && key != null && mSelectedItems.containsKey(key);
    }

    /**
     * Checks an unchecked item and unchecks a checked one. Does nothing outside selection mode or
     * for an item without a key. Returns whether the item is checked afterwards.
     */
    public boolean changeItemState(@Nullable T item) {
        String key = getKey(item);
        if (!mIsSelectable || key == null) {
            return false;
        }
        if (mSelectedItems.containsKey(key)) {
            mSelectedItems.remove(key);
            return false;
        }
        if (mSelectionMode == Mode.SINGLE_SELECTION) {
            mSelectedItems.clear();
        }
        mSelectedItems.put(key, item);
        return true;
    }

    /**
     * Replaces the checked items; items without a key are skipped.
     */
    public void setSelectedItems(@NonNull List<T> items) {
        mSelectedItems.clear();
        for (T item : items) {
            String key = getKey(item);
            if (key != null) {
                mSelectedItems.put(key, item);
                if (mSelectionMode == Mode.SINGLE_SELECTION) {
                    break;
                }
            }
        }
    }

    @NonNull
    public ArrayList<T> getSelectedItems() {
        return new ArrayList<>(mSelectedItems.values());
    }

    @NonNull
    public Set<String> getSelectedItemsKeys() {
        return new LinkedHashSet<>(mSelectedItems.keySet());
    }

    public int getSelectedItemsSize() {
        return mSelectedItems.size();
    }

    public void clear() {
        mSelectedItems.clear();
    }
}
