/*
 * Gives typed access to the favorites layout. inflate creates the views and hands the root to
 * bind, which looks up the empty-state LinearLayout and then the RecyclerView under a FrameLayout
 * root. Both fields are final and fixed for the binding's life. Nothing here sets which of the two
 * views is visible; that is left to the code holding the binding.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of fragment_favorites: the favorites grid and the note shown while it is empty.
 */
public final class FragmentFavoritesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout favoritesEmptyView;

  @NonNull
  public final RecyclerView favoritesRecyclerView;

  /**
   * Private, so every instance comes from bind after both lookups have succeeded.
   */
  private FragmentFavoritesBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout favoritesEmptyView, @NonNull RecyclerView favoritesRecyclerView) {
    this.rootView = rootView;
    this.favoritesEmptyView = favoritesEmptyView;
    this.favoritesRecyclerView = favoritesRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and stays detached
    // until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoritesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The empty view is looked up first, so when both views are absent the error names
      // favorites_empty_view.
      id = R.id.favorites_empty_view;
      LinearLayout favoritesEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesEmptyView == null) {
        break missingId;
      }

      id = R.id.favorites_recycler_view;
      RecyclerView favoritesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      // Needs a FrameLayout root; a view of another type throws ClassCastException here, after
      // both lookups have succeeded.
      return new FragmentFavoritesBinding((FrameLayout) rootView, favoritesEmptyView,
          favoritesRecyclerView);
    }
    // id holds whichever lookup broke out of the block, so the message names exactly one missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
