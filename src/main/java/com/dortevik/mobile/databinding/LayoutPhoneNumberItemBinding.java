/*
 * Binds a row that shows one phone number with its type label. inflate builds the row from
 * layout_phone_number_item and hands it to bind. bind finds contact_phone_type and then
 * phone_number among the root's descendants, and returns the binding only when both exist.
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
 * Holds the views of layout_phone_number_item, one number in the number picker.
 */
public final class LayoutPhoneNumberItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactPhoneType;

  @NonNull
  public final TextView phoneNumber;

  /**
   * Called only from bind, once both text views were found; it stores the references without
   * changing the views.
   */
  private LayoutPhoneNumberItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactPhoneType, @NonNull TextView phoneNumber) {
    this.rootView = rootView;
    this.contactPhoneType = contactPhoneType;
    this.phoneNumber = phoneNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPhoneNumberItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPhoneNumberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached with params from parent, then attached by addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_phone_number_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPhoneNumberItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.contact_phone_type;
      TextView contactPhoneType = ViewBindings.findChildViewById(rootView, id);
      if (contactPhoneType == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      return new LayoutPhoneNumberItemBinding((LinearLayout) rootView, contactPhoneType,
          phoneNumber);
    }
    // If contact_phone_type is missing, phone_number is never looked up, so the message names only
    // the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
