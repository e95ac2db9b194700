/*
 * Ties the views of one inflated layout_contacts_item to typed fields. inflate creates the tree
 * and hands its root to bind. bind finds contact_sort_key and the included base row by id and
 * wraps the row in its own binding. It returns the result, or throws naming the first absent id.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of layout_contacts_item, a row of the alphabetical contacts list: the section
 * letter and the included contact row.
 */
public final class LayoutContactsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactSortKey;

  /**
   * This is a binding of the included layout, not a view. Its root is reached through getRoot.
   */
  @NonNull
  public final LayoutBaseContactsItemBinding layoutBaseContactsItem;

  private LayoutContactsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactSortKey,
      @NonNull LayoutBaseContactsItemBinding layoutBaseContactsItem) {
    this.rootView = rootView;
    this.contactSortKey = contactSortKey;
    this.layoutBaseContactsItem = layoutBaseContactsItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for the row's layout params. The row is attached with addView only
   * when attachToParent is true, and a null parent cannot be used then.
   */
  @NonNull
  public static LayoutContactsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_contacts_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactsItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.contact_sort_key;
      // The search runs through the views below rootView, so the root itself is never matched
      // here.
      TextView contactSortKey = ViewBindings.findChildViewById(rootView, id);
      if (contactSortKey == null) {
        break missingId;
      }

      id = R.id.layout_base_contacts_item;
      View layoutBaseContactsItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutBaseContactsItem == null) {
        break missingId;
      }
      // The included row is bound from the view found under the include's id, so its fields come
      // only from that subtree.
      LayoutBaseContactsItemBinding binding_layoutBaseContactsItem = LayoutBaseContactsItemBinding.bind(layoutBaseContactsItem);

      // A root that is not a LinearLayout fails this cast instead of reaching the missing-view
      // error.
      return new LayoutContactsItemBinding((LinearLayout) rootView, contactSortKey,
          binding_layoutBaseContactsItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
