/*
 * Inflates the layout_shared_contact_item resource and binds its one ImageView and one TextView to
 * final fields, exposing the root as a LinearLayout. bind builds the holder when both ids are
 * found and throws with the missing id's name when either is not.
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

public final class LayoutSharedContactItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sharedContactImage;

  @NonNull
  public final TextView sharedContactName;

  private LayoutSharedContactItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sharedContactImage, @NonNull TextView sharedContactName) {
    this.rootView = rootView;
    this.sharedContactImage = sharedContactImage;
    this.sharedContactName = sharedContactName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSharedContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSharedContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root; when attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_shared_contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSharedContactItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block carries the failed id to the throw below.
    missingId: {
      id = R.id.shared_contact_image;
      ImageView sharedContactImage = ViewBindings.findChildViewById(rootView, id);
      if (sharedContactImage == null) {
        break missingId;
      }

      id = R.id.shared_contact_name;
      TextView sharedContactName = ViewBindings.findChildViewById(rootView, id);
      if (sharedContactName == null) {
        break missingId;
      }

      // Reached only when both views exist; the cast throws ClassCastException if the root is not
      // a LinearLayout.
      return new LayoutSharedContactItemBinding((LinearLayout) rootView, sharedContactImage,
          sharedContactName);
    }
    // For example, if only shared_contact_image is missing, the loop stops at the first lookup and
    // the message ends with id/shared_contact_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
