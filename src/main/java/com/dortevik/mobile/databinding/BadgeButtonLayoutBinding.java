/*
 * Inflates the badge button layout into a required parent and binds its button and counter text.
 * The parent itself serves as root, so getRoot returns the parent, and bind searches its children
 * by id. bind throws a NullPointerException naming the first missing view.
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

public final class BadgeButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton badgeButton;

  @NonNull
  public final TextView badgeCounter;

  private BadgeButtonLayoutBinding(@NonNull View rootView, @NonNull MaterialButton badgeButton,
      @NonNull TextView badgeCounter) {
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
  public static BadgeButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails at once with the message "parent", before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views directly to parent, so bind must search from parent.
    inflater.inflate(R.layout.badge_button_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static BadgeButtonLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is stored before each lookup. If badge_button is missing, the break leaves id at
    // R.id.badge_button and badge_counter is never searched.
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

      return new BadgeButtonLayoutBinding(rootView, badgeButton, badgeCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
