/*
 * Gives a favorites grid cell typed access to its photo and name views. inflate builds the cell
 * from layout_favorites_item and passes the root to bind. bind finds contact_icon and then
 * contact_name, and returns the binding only when both exist.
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
 * Holds the views of layout_favorites_item, a cell of the favorites grid: photo and name.
 */
public final class LayoutFavoritesItemBinding implements ViewBinding {
  /**
   * The cast in bind fixes this as LinearLayout; changing the layout's root element type means
   * changing this field, getRoot and the cast together.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final TextView contactName;

  private LayoutFavoritesItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView contactIcon, @NonNull TextView contactName) {
    this.rootView = rootView;
    this.contactIcon = contactIcon;
    this.contactName = contactName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFavoritesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFavoritesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the cell joins it through addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_favorites_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFavoritesItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.contact_icon;
      ImageView contactIcon = ViewBindings.findChildViewById(rootView, id);
      if (contactIcon == null) {
        break missingId;
      }

      id = R.id.contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      return new LayoutFavoritesItemBinding((LinearLayout) rootView, contactIcon, contactName);
    }
    // The name comes from Resources.getResourceName, so it is the full package:id/entry form, not
    // the bare id number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
