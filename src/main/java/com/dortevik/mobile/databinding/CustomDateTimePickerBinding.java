/*
 * Binds the seven children of the custom_date_time_picker layout to public final fields: a
 * NumberPicker, a TimePicker, three TextViews, a MaterialButton and a separator view. inflate
 * creates the tree without letting the inflater attach it, adds it to the parent only on request,
 * then calls bind. bind is also the entry point for an already inflated view. Since the
 * constructor is private and bind throws on any absent child, every instance holds all seven
 * views.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

public final class CustomDateTimePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView customTime;

  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final TextView offered1Time;

  @NonNull
  public final TextView offered2Time;

  @NonNull
  public final MaterialButton sendScheduleMsgBtn;

  /**
   * Typed as plain View, so any widget class may carry this id without failing the type check that
   * the other fields impose.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TimePicker timePicker;

  private CustomDateTimePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView customTime, @NonNull NumberPicker numberPicker,
      @NonNull TextView offered1Time, @NonNull TextView offered2Time,
      @NonNull MaterialButton sendScheduleMsgBtn, @NonNull View separator,
      @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.customTime = customTime;
    this.numberPicker = numberPicker;
    this.offered1Time = offered1Time;
    this.offered2Time = offered2Time;
    this.sendScheduleMsgBtn = sendScheduleMsgBtn;
    this.separator = separator;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is returned unattached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; if attachToParent is true and parent is
    // null, the addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.custom_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDateTimePickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.custom_time;
      // Only a null result counts as missing. A view with this id that is not a TextView makes the
      // assignment throw ClassCastException instead of reaching the missing-id message.
      TextView customTime = ViewBindings.findChildViewById(rootView, id);
      if (customTime == null) {
        break missingId;
      }

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.offered_1_time;
      TextView offered1Time = ViewBindings.findChildViewById(rootView, id);
      if (offered1Time == null) {
        break missingId;
      }

      id = R.id.offered_2_time;
      TextView offered2Time = ViewBindings.findChildViewById(rootView, id);
      if (offered2Time == null) {
        break missingId;
      }

      id = R.id.send_schedule_msg_btn;
      MaterialButton sendScheduleMsgBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendScheduleMsgBtn == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // The root itself is not looked up by id; it is cast, so a non-ConstraintLayout root throws
      // ClassCastException once all children are found.
      return new CustomDateTimePickerBinding((ConstraintLayout) rootView, customTime, numberPicker,
          offered1Time, offered2Time, sendScheduleMsgBtn, separator, timePicker);
    }
    // The message names the first absent id in check order. For example, with offered_2_time
    // absent and all earlier views present, id still equals R.id.offered_2_time, and the message
    // ends in id/offered_2_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
