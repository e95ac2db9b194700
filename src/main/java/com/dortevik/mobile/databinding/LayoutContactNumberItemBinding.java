/*
 * Wraps one number row of the contact details screen: three text labels around the number, and
 * call, fax and message buttons. inflate and bind both yield a binding only after bind has found
 * each child by id, so callers can set text and click listeners on the fields without null checks.
 * The order of lookups in bind fixes which id an error names when several views are missing.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Binds layout_contact_number_item, one number row of the contact details screen; bind returns a binding only when all seven views are found.
 */
public final class LayoutContactNumberItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView blockedNumberLabel;

  @NonNull
  public final ImageView callBtn;

  @NonNull
  public final ImageView faxBtn;

  @NonNull
  public final ImageView messageBtn;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView numberLabel;

  @NonNull
  public final TextView sharedNumberLabel;

  /**
   * Only bind calls this, after every lookup succeeded; the arguments follow the field order.
   */
  private LayoutContactNumberItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView blockedNumberLabel, @NonNull ImageView callBtn, @NonNull ImageView faxBtn, @NonNull ImageView messageBtn, @NonNull TextView number, @NonNull TextView numberLabel, @NonNull TextView sharedNumberLabel) {
    this.rootView = rootView;
    this.blockedNumberLabel = blockedNumberLabel;
    this.callBtn = callBtn;
    this.faxBtn = faxBtn;
    this.messageBtn = messageBtn;
    this.number = number;
    this.numberLabel = numberLabel;
    this.sharedNumberLabel = sharedNumberLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactNumberItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactNumberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching happens in the next step, and
    // only when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_contact_number_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactNumberItemBinding bind(@NonNull View rootView) {
    // Each step sets id before its lookup and leaves the labeled block on null, so after the block
    // id is exactly the id that failed; a full pass returns from inside the block and never
    // reaches the throw.
    int id;
    missingId: {
      id = R.id.blocked_number_label;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, so an id placed on the root element would count as missing.
      TextView blockedNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (blockedNumberLabel == null) {
        break missingId;
      }

      id = R.id.call_btn;
      ImageView callBtn = ViewBindings.findChildViewById(rootView, id);
      if (callBtn == null) {
        break missingId;
      }

      id = R.id.fax_btn;
      ImageView faxBtn = ViewBindings.findChildViewById(rootView, id);
      if (faxBtn == null) {
        break missingId;
      }

      id = R.id.message_btn;
      ImageView messageBtn = ViewBindings.findChildViewById(rootView, id);
      if (messageBtn == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.number_label;
      TextView numberLabel = ViewBindings.findChildViewById(rootView, id);
      if (numberLabel == null) {
        break missingId;
      }

      id = R.id.shared_number_label;
      TextView sharedNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (sharedNumberLabel == null) {
        break missingId;
      }

      return new LayoutContactNumberItemBinding((ConstraintLayout) rootView, blockedNumberLabel, callBtn, faxBtn, messageBtn, number, numberLabel, sharedNumberLabel);
    }
    // For example, if the layout lacked fax_btn, the first three lookups pass, id is R.id.fax_btn
    // here, and the message ends with its full resource name such as
    // com.dortevik.mobile:id/fax_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
