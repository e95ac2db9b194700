/*
 * Wraps one inflated number row: the number text, its label container and labels, and both a
 * checkbox and a radio button as selection controls. The inflate overloads inflate the layout and
 * hand the root to bind. Bind resolves each child by id and fails fast on the first absent one.
 * The binding only holds view references; it sets no text and chooses no control.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Binds layout_select_number_item, one selectable number row of the number pickers; bind returns a binding only when all seven views are found.
 */
public final class LayoutSelectNumberItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView blockedNumberLabel;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView numberLabel;

  @NonNull
  public final LinearLayout numberLabelContainer;

  /**
   * Both the checkbox and the radio button must exist in the layout for bind to succeed.
   */
  @NonNull
  public final CheckBox selectNumberCheckbox;

  @NonNull
  public final RadioButton selectNumberRadioButton;

  @NonNull
  public final TextView sharedNumberLabel;

  private LayoutSelectNumberItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView blockedNumberLabel, @NonNull TextView number, @NonNull TextView numberLabel, @NonNull LinearLayout numberLabelContainer, @NonNull CheckBox selectNumberCheckbox, @NonNull RadioButton selectNumberRadioButton, @NonNull TextView sharedNumberLabel) {
    this.rootView = rootView;
    this.blockedNumberLabel = blockedNumberLabel;
    this.number = number;
    this.numberLabel = numberLabel;
    this.numberLabelContainer = numberLabelContainer;
    this.selectNumberCheckbox = selectNumberCheckbox;
    this.selectNumberRadioButton = selectNumberRadioButton;
    this.sharedNumberLabel = sharedNumberLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectNumberItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate; layout params are not taken from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectNumberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand, so the returned binding's root is the
    // row, not parent; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_select_number_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectNumberItemBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so that, after a break out of missingId, the error names
    // exactly the view that was absent.
    int id;
    missingId: {
      id = R.id.blocked_number_label;
      // Lookups run in alphabetical field order, so with several views missing, the first one in
      // that order is reported; findChildViewById checks descendants only, not rootView.
      TextView blockedNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (blockedNumberLabel == null) {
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

      id = R.id.number_label_container;
      LinearLayout numberLabelContainer = ViewBindings.findChildViewById(rootView, id);
      if (numberLabelContainer == null) {
        break missingId;
      }

      id = R.id.select_number_checkbox;
      CheckBox selectNumberCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectNumberCheckbox == null) {
        break missingId;
      }

      id = R.id.select_number_radio_button;
      RadioButton selectNumberRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (selectNumberRadioButton == null) {
        break missingId;
      }

      id = R.id.shared_number_label;
      TextView sharedNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (sharedNumberLabel == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, so a wrong root type surfaces as ClassCastException
      // only when every child was found.
      return new LayoutSelectNumberItemBinding((ConstraintLayout) rootView, blockedNumberLabel, number, numberLabel, numberLabelContainer, selectNumberCheckbox, selectNumberRadioButton, sharedNumberLabel);
    }
    // getResourceName yields the package:id/name form; for example, a missing shared_number_label
    // gives "Missing required view with ID: <package>:id/shared_number_label".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
