/*
 * Gives typed access to the fragment_contact_search layout: an app bar with a toolbar, a result
 * list, an empty-results text, a floating button and a LinearLayout named dndToolbar. inflate
 * produces the tree and passes it to bind. bind checks the six children in declaration order and
 * fails on the first one it cannot find. The root must be a ConstraintLayout.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.mobile.R;

public final class FragmentContactSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout dndToolbar;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView noResultsView;

  @NonNull
  public final RecyclerView searchResultsView;

  @NonNull
  public final Toolbar toolbar;

  private FragmentContactSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull LinearLayout dndToolbar,
      @NonNull FloatingActionButton fab, @NonNull TextView noResultsView,
      @NonNull RecyclerView searchResultsView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.dndToolbar = dndToolbar;
    this.fab = fab;
    this.noResultsView = noResultsView;
    this.searchResultsView = searchResultsView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps attachment under attachToParent.
    // A true flag with a null parent ends in a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_contact_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactSearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // The order here decides which ID a failure names. If appbar and toolbar are both missing,
      // the message names appbar.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.dnd_toolbar;
      LinearLayout dndToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dndToolbar == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_results_view;
      TextView noResultsView = ViewBindings.findChildViewById(rootView, id);
      if (noResultsView == null) {
        break missingId;
      }

      id = R.id.search_results_view;
      RecyclerView searchResultsView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The Toolbar type is the androidx one, so a platform android.widget.Toolbar under this ID
      // fails the assignment with ClassCastException.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast rejects a root of any other type with ClassCastException.
      return new FragmentContactSearchBinding((ConstraintLayout) rootView, appbar, dndToolbar, fab,
          noResultsView, searchResultsView, toolbar);
    }
    // id still holds the value set just before the failed lookup, and getResourceName makes it
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
