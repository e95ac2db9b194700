package com.dortevik.mobile.ui.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The checked items of a list, kept by key in the order they were checked. Items are compared by
 * the key that subclasses give, so a refreshed copy of an item stays checked.
 */
abstract class RecyclerViewSelection<T> {

    enum Mode {
        /** Checking an item unchecks the one checked before. */
        SINGLE_SELECTION,
        /** Any number of items can be checked. */
        MULTI_SELECTION
    }

    @NonNull
    private final Mode mSelectionMode;
    private final LinkedHashMap<String, T> mSelectedItems = new LinkedHashMap<>();
    private boolean mIsSelectable;

    RecyclerViewSelection() {
        this(Mode.MULTI_SELECTION);
    }

    RecyclerViewSelection(@NonNull Mode defaultSelectionMode) {
        mSelectionMode = defaultSelectionMode;
    }

    /**
     * The key that identifies an item; null for an item that can't be selected.
     */
    @Nullable
    abstract String getKey(@Nullable T model);

    boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * Leaving selection mode unchecks every item.
     */
    void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
        if (!selectable) {
            mSelectedItems.clear();
        }
    }

    boolean isItemChecked(@Nullable T item) {
        String key = getKey(item);
        return mIsSelectable && key != null && mSelectedItems.containsKey(key);
    }

    /**
     * Checks an unchecked item and unchecks a checked one. Does nothing outside selection mode or
     * for an item without a key. Returns whether the item is checked afterwards.
     */
    boolean changeItemState(@Nullable T item) {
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

    @NonNull
    ArrayList<T> getSelectedItems() {
        return new ArrayList<>(mSelectedItems.values());
    }

    @NonNull
    Set<String> getSelectedItemsKeys() {
        return new LinkedHashSet<>(mSelectedItems.keySet());
    }

    int getSelectedItemsSize() {
        return mSelectedItems.size();
    }

    void clear() {
        mSelectedItems.clear();
    }
}
