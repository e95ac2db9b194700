/*
 * Binds the popup menu layout, whose FrameLayout root holds a single LinearLayout named container.
 * inflate creates the tree from layout_menu_popup and hands its root to bind, which needs only
 * that one child to succeed.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of the popup menu: the list that MenuPopupWindow fills with one view_fab_popup_item per entry.
 */
public final class LayoutMenuPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Entries added to this view are not tracked by the binding; the field only holds the reference
   * found in bind.
   */
  @NonNull
  public final LinearLayout container;

  private LayoutMenuPopupBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMenuPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMenuPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout params only; attaching is a separate addView that runs when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_menu_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMenuPopupBinding bind(@NonNull View rootView) {
    // Ids are checked in field order; the error names the first missing view.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new LayoutMenuPopupBinding((FrameLayout) rootView, container);
    }
    // With one lookup, any failure here always names container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
