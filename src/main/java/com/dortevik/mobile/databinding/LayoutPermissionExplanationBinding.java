/*
 * Binds a permission explanation page, giving typed access to its image and two text views.
 * inflate builds the page from layout_permission_explanation and passes it to bind. bind checks
 * image, title and text in that order, and builds the binding only when all three are found.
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
 * Holds the views of one onboarding permission page: its image, title and explanation text.
 */
public final class LayoutPermissionExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView text;

  /**
   * Private so that instances come only from bind, which has already rejected null views.
   */
  private LayoutPermissionExplanationBinding(@NonNull LinearLayout rootView, @NonNull ImageView image, @NonNull TextView title, @NonNull TextView text) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params to the inflated page; adding it to parent is done by hand
    // below, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.layout_permission_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPermissionExplanationBinding bind(@NonNull View rootView) {
    // Ids are checked in field order; the error names the first missing view.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LayoutPermissionExplanationBinding((LinearLayout) rootView, image, title, text);
    }
    // For example, a layout with image and title but no text leaves id at R.id.text, and the
    // thrown message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
