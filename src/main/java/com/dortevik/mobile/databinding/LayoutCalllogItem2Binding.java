/*
 * Binds a call log row: date and name text, a call info button, and images for the call type and
 * the contact. bind looks the five views up by ID under the ConstraintLayout root. It builds the
 * binding only if all five are found, and otherwise throws naming the first missing ID. Both
 * inflate overloads end by calling bind on the freshly inflated root.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class LayoutCalllogItem2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callDate;

  /**
   * Typed as ImageButton, so the view found under call_info must be of that type; any other type
   * fails with a ClassCastException in bind.
   */
  @NonNull
  public final ImageButton callInfo;

  @NonNull
  public final ImageView callTypeImage;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final TextView contactName;

  private LayoutCalllogItem2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView callDate,
      @NonNull ImageButton callInfo, @NonNull ImageView callTypeImage,
      @NonNull ImageView contactImage, @NonNull TextView contactName) {
    this.rootView = rootView;
    this.callDate = callDate;
    this.callInfo = callInfo;
    this.callTypeImage = callTypeImage;
    this.contactImage = contactImage;
    this.contactName = contactName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCalllogItem2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCalllogItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the row root rather than parent; attaching is done
    // by hand just below.
    View root = inflater.inflate(R.layout.layout_calllog_item2, parent, false);
    // Calls addView on parent, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCalllogItem2Binding bind(@NonNull View rootView) {
    int id;
    // Lookups go call_date, call_info, call_type_image, contact_image, contact_name; the first
    // failure breaks out, leaving its ID in id.
    missingId: {
      id = R.id.call_date;
      TextView callDate = ViewBindings.findChildViewById(rootView, id);
      if (callDate == null) {
        break missingId;
      }

      id = R.id.call_info;
      ImageButton callInfo = ViewBindings.findChildViewById(rootView, id);
      if (callInfo == null) {
        break missingId;
      }

      id = R.id.call_type_image;
      ImageView callTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (callTypeImage == null) {
        break missingId;
      }

      id = R.id.contact_image;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      // The cast assumes the row's root is a ConstraintLayout.
      return new LayoutCalllogItem2Binding((ConstraintLayout) rootView, callDate, callInfo,
          callTypeImage, contactImage, contactName);
    }
    // For example, if only contact_image is missing, the four lookups before it succeed, id is
    // R.id.contact_image, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
