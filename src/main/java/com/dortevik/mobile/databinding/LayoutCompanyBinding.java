/*
 * Gives typed access to the company tab's list, empty-state picture and refresh layout. The
 * binding is built either by inflating layout_company through inflate or by wrapping an already
 * inflated root through bind. Both inflate overloads end in bind, which looks up each view by id
 * and throws before any binding exists if one is missing, so every public field is non-null once
 * construction succeeds.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

/**
 * Holds the views of layout_company, the company directory tab: the list inside its pull-to-refresh
 * layout and the picture shown while the list is empty.
 */
public final class LayoutCompanyBinding implements ViewBinding {
  /**
   * Handed back by getRoot; bind casts the root to FrameLayout, so a root element of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView companyContactsList;

  @NonNull
  public final ImageView empty;

  @NonNull
  public final SwipeStateRefreshLayout refresh;

  private LayoutCompanyBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView companyContactsList, @NonNull ImageView empty,
      @NonNull SwipeStateRefreshLayout refresh) {
    this.rootView = rootView;
    this.companyContactsList = companyContactsList;
    this.empty = empty;
    this.refresh = refresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without adding
    // the view; the attach is then done by hand. attachToParent true needs a non-null parent, or
    // addView throws.
    View root = inflater.inflate(R.layout.layout_company, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCompanyBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.company_contacts_list;
      RecyclerView companyContactsList = ViewBindings.findChildViewById(rootView, id);
      if (companyContactsList == null) {
        break missingId;
      }

      id = R.id.empty;
      ImageView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeStateRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      return new LayoutCompanyBinding((FrameLayout) rootView, companyContactsList, empty, refresh);
    }
    // id still holds the value set just before the failing lookup, for example R.id.empty when the
    // list was found but the picture was not, so the message names that view in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
