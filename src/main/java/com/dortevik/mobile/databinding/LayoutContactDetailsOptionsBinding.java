/*
 * Exposes the four badge buttons of the contact details options row as typed fields of one
 * binding. inflate creates the view tree from layout_contact_details_options and hands it to bind,
 * while bind alone wraps a tree that was inflated elsewhere. Both routes check the buttons in the
 * order add contact, edit, favorite, more, and fail on the first one absent.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.v2.recent.view.media.CustomBadgeButton;

/**
 * Holds the views of layout_contact_details_options, the action buttons over a contact's
 * details.
 */
public final class LayoutContactDetailsOptionsBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns it typed as LinearLayout rather than
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomBadgeButton addContactOption;

  @NonNull
  public final CustomBadgeButton editOption;

  @NonNull
  public final CustomBadgeButton favoriteOption;

  @NonNull
  public final CustomBadgeButton moreOption;

  private LayoutContactDetailsOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull CustomBadgeButton addContactOption, @NonNull CustomBadgeButton editOption,
      @NonNull CustomBadgeButton favoriteOption, @NonNull CustomBadgeButton moreOption) {
    this.rootView = rootView;
    this.addContactOption = addContactOption;
    this.editOption = editOption;
    this.favoriteOption = favoriteOption;
    this.moreOption = moreOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactDetailsOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout_ attributes have nothing to build layout params
    // from, so they are not applied until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactDetailsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the addView below does it instead, so both paths
    // hand the same root to bind.
    View root = inflater.inflate(R.layout.layout_contact_details_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactDetailsOptionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.add_contact_option;
      CustomBadgeButton addContactOption = ViewBindings.findChildViewById(rootView, id);
      if (addContactOption == null) {
        break missingId;
      }

      id = R.id.edit_option;
      CustomBadgeButton editOption = ViewBindings.findChildViewById(rootView, id);
      if (editOption == null) {
        break missingId;
      }

      id = R.id.favorite_option;
      CustomBadgeButton favoriteOption = ViewBindings.findChildViewById(rootView, id);
      if (favoriteOption == null) {
        break missingId;
      }

      id = R.id.more_option;
      CustomBadgeButton moreOption = ViewBindings.findChildViewById(rootView, id);
      if (moreOption == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null; the constructor just stores the
      // references.
      return new LayoutContactDetailsOptionsBinding((LinearLayout) rootView, addContactOption,
          editOption, favoriteOption, moreOption);
    }
    // With more_option missing, the first three lookups succeed and id is R.id.more_option when
    // the block is left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
