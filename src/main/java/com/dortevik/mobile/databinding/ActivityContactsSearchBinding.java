/*
 * Binds the views of the contacts search layout into typed fields. Either inflate form inflates
 * the layout detached, adds it to the parent only when attachToParent is true, and hands the root
 * to bind. bind fetches the four required children in a fixed order and throws with the resource
 * name of the first missing one, so a layout lacking several views reports only the earliest.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of activity_contacts_search: the toolbar, the results list, the note shown when
 * nothing matches and the mini player panel.
 */
public final class ActivityContactsSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noResultsView;

  @NonNull
  public final RecyclerView searchResultsView;

  @NonNull
  public final FrameLayout slidingPanel;

  @NonNull
  public final Toolbar toolbar;

  private ActivityContactsSearchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView noResultsView, @NonNull RecyclerView searchResultsView,
      @NonNull FrameLayout slidingPanel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.noResultsView = noResultsView;
    this.searchResultsView = searchResultsView;
    this.slidingPanel = slidingPanel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactsSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; attaching happens afterwards by hand, so
    // a null parent with attachToParent true fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_contacts_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsSearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // Views are looked up in this order, so if both the results list and the toolbar are
      // missing, the message names no_results_view only when it too is missing, otherwise
      // search_results_view.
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

      // This id is camel case unlike the others, so it must match the layout's slidingPanel id
      // exactly.
      id = R.id.slidingPanel;
      FrameLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type throws
      // ClassCastException here.
      return new ActivityContactsSearchBinding((LinearLayout) rootView, noResultsView,
          searchResultsView, slidingPanel, toolbar);
    }
    // getResourceName turns the failed id into its full package:type/name text for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
