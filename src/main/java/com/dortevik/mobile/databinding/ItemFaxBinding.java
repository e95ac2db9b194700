/*
 * Maps the item_fax row layout to six typed child views under a LinearLayout root. inflate creates
 * the row and delegates to bind. bind looks up each id in field order and builds the binding only
 * if all six exist; otherwise it throws with the resource name of the first missing id. The fields
 * are final and are set once, so a binding stays tied to the row it was built from.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * One fax: the other party's icon, name and number, when it came or went, its pages or status, and an unread mark.
 */
public final class ItemFaxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView info;

  @NonNull
  public final ImageView unreadMarker;

  /**
   * The argument order matches both the field order and the lookup order in bind.
   */
  private ItemFaxBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView name, @NonNull TextView number, @NonNull TextView date, @NonNull TextView info, @NonNull ImageView unreadMarker) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
    this.number = number;
    this.date = date;
    this.info = info;
    this.unreadMarker = unreadMarker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFaxBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row's root layout_ attributes are not applied and the row stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFaxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only drives layout params. The row is attached below only when
    // attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.item_fax, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFaxBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.icon;
      // findChildViewById searches the views under rootView, so an id set on the root itself does
      // not count.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.unread_marker;
      ImageView unreadMarker = ViewBindings.findChildViewById(rootView, id);
      if (unreadMarker == null) {
        break missingId;
      }

      // Reached only when all six lookups have succeeded. The root must be a LinearLayout or this
      // cast throws.
      return new ItemFaxBinding((LinearLayout) rootView, icon, name, number, date, info, unreadMarker);
    }
    // id still holds the id whose lookup failed. For example, if only the last view is absent, id
    // is unread_marker, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
