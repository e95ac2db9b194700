/*
 * Wraps one inflated profile role row and exposes its seven child views as final fields. Inflation
 * goes through the inflate overloads into bind. Bind looks up each child by id in alphabetical
 * field order and builds the binding only when all are present; otherwise it throws naming the
 * first missing id. Fields are set once in the private constructor, so a binding always refers to
 * the views of the one row it was built from.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

/**
 * Holds the views of layout_profile_role_item. infoOption, openOption and roleLoggedIn share one
 * place at the end of the row; the adapter shows one of them.
 */
public final class LayoutProfileRoleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appType;

  @NonNull
  public final ImageButton infoOption;

  /**
   * The view under open_option must be a MaterialButton or a subclass; any other type makes the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final MaterialButton openOption;

  @NonNull
  public final TextView roleAccountName;

  @NonNull
  public final TextView roleDescription;

  @NonNull
  public final ImageView roleIcon;

  @NonNull
  public final TextView roleLoggedIn;

  private LayoutProfileRoleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView appType,
      @NonNull ImageButton infoOption, @NonNull MaterialButton openOption,
      @NonNull TextView roleAccountName, @NonNull TextView roleDescription,
      @NonNull ImageView roleIcon, @NonNull TextView roleLoggedIn) {
    this.rootView = rootView;
    this.appType = appType;
    this.infoOption = infoOption;
    this.openOption = openOption;
    this.roleAccountName = roleAccountName;
    this.roleDescription = roleDescription;
    this.roleIcon = roleIcon;
    this.roleLoggedIn = roleLoggedIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProfileRoleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the row root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProfileRoleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the row is added by hand below, so attachToParent
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_profile_role_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProfileRoleItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.app_type;
      // findChildViewById searches only below rootView, not rootView itself, and returns null when
      // nothing matches.
      TextView appType = ViewBindings.findChildViewById(rootView, id);
      if (appType == null) {
        break missingId;
      }

      id = R.id.info_option;
      ImageButton infoOption = ViewBindings.findChildViewById(rootView, id);
      if (infoOption == null) {
        break missingId;
      }

      id = R.id.open_option;
      MaterialButton openOption = ViewBindings.findChildViewById(rootView, id);
      if (openOption == null) {
        break missingId;
      }

      id = R.id.role_account_name;
      TextView roleAccountName = ViewBindings.findChildViewById(rootView, id);
      if (roleAccountName == null) {
        break missingId;
      }

      id = R.id.role_description;
      TextView roleDescription = ViewBindings.findChildViewById(rootView, id);
      if (roleDescription == null) {
        break missingId;
      }

      id = R.id.role_icon;
      ImageView roleIcon = ViewBindings.findChildViewById(rootView, id);
      if (roleIcon == null) {
        break missingId;
      }

      id = R.id.role_logged_in;
      TextView roleLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (roleLoggedIn == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root must be a LinearLayout or the cast
      // throws.
      return new LayoutProfileRoleItemBinding((LinearLayout) rootView, appType, infoOption,
          openOption, roleAccountName, roleDescription, roleIcon, roleLoggedIn);
    }
    // id still holds the lookup that failed. For example, if role_icon is absent, the first five
    // checks pass and the message names role_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
