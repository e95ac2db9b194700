/*
 * Inflates the horizontal badge button layout straight into a given parent and binds its button
 * and counter text. The parent itself becomes the binding's root, so getRoot returns the parent,
 * and bind searches the parent's children for the two ids. The only inflate variant requires a
 * parent.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

public final class BadgeButtonHorizontalLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton badgeButton;

  @NonNull
  public final TextView badgeCounter;

  private BadgeButtonHorizontalLayoutBinding(@NonNull View rootView,
      @NonNull MaterialButton badgeButton, @NonNull TextView badgeCounter) {
    this.rootView = rootView;
    this.badgeButton = badgeButton;
    this.badgeCounter = badgeCounter;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeButtonHorizontalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checks explicitly, so a null parent fails here with the message "parent" even when callers
    // pass null past the annotation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, which is why bind starts from
    // parent.
    inflater.inflate(R.layout.badge_button_horizontal_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static BadgeButtonHorizontalLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if badge_counter is absent, badge_button is found, id is left at
    // R.id.badge_counter, and the exception names that entry.
    missingId: {
      id = R.id.badge_button;
      MaterialButton badgeButton = ViewBindings.findChildViewById(rootView, id);
      if (badgeButton == null) {
        break missingId;
      }

      id = R.id.badge_counter;
      TextView badgeCounter = ViewBindings.findChildViewById(rootView, id);
      if (badgeCounter == null) {
        break missingId;
      }

      return new BadgeButtonHorizontalLayoutBinding(rootView, badgeButton, badgeCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
