/*
 * Binds layout_bottom_sheet_call_actions, a LinearLayout root holding ten typed views:
 * ImageButton, two MaterialButtons, a ProgressBar, a nested LinearLayout and five TextViews.
 * inflate creates the layout and hands the root to bind. bind looks up each id in field order and
 * builds the binding only if all ten resolve; the first missing id aborts it with a
 * NullPointerException carrying that id's resource name. The fields are final and non-null, so
 * callers can use them without checks once the binding exists.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

/**
 * Holds the views of layout_bottom_sheet_call_actions. onDemandRecord holds buttonRecordCall and
 * recordTime, so hiding it hides both.
 */
public final class LayoutBottomSheetCallActionsBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view a caller places in a sheet or other container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final MaterialButton buttonFlip;

  @NonNull
  public final MaterialButton buttonRecordCall;

  @NonNull
  public final ProgressBar callRecordingProgress;

  @NonNull
  public final TextView flippingTime;

  @NonNull
  public final LinearLayout onDemandRecord;

  @NonNull
  public final TextView optionNewCall;

  @NonNull
  public final TextView optionPark;

  @NonNull
  public final TextView persistentRecord;

  @NonNull
  public final TextView recordTime;

  /**
   * The parameters follow the field order, which is also the lookup order in bind. Only bind calls
   * this constructor.
   */
  private LayoutBottomSheetCallActionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonClose, @NonNull MaterialButton buttonFlip,
      @NonNull MaterialButton buttonRecordCall, @NonNull ProgressBar callRecordingProgress,
      @NonNull TextView flippingTime, @NonNull LinearLayout onDemandRecord,
      @NonNull TextView optionNewCall, @NonNull TextView optionPark,
      @NonNull TextView persistentRecord, @NonNull TextView recordTime) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonFlip = buttonFlip;
    this.buttonRecordCall = buttonRecordCall;
    this.callRecordingProgress = callRecordingProgress;
    this.flippingTime = flippingTime;
    this.onDemandRecord = onDemandRecord;
    this.optionNewCall = optionNewCall;
    this.optionPark = optionPark;
    this.persistentRecord = persistentRecord;
    this.recordTime = recordTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomSheetCallActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomSheetCallActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only shapes layout params. Attaching is the separate
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_bottom_sheet_call_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomSheetCallActionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.button_close;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_flip;
      // The generic lookup casts to MaterialButton at this assignment. A plain Button under
      // button_flip would throw ClassCastException here rather than be caught by the null check.
      MaterialButton buttonFlip = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlip == null) {
        break missingId;
      }

      id = R.id.button_record_call;
      MaterialButton buttonRecordCall = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecordCall == null) {
        break missingId;
      }

      id = R.id.call_recording_progress;
      // A ProgressBar subclass under this id also passes the cast, since the field type only
      // requires ProgressBar.
      ProgressBar callRecordingProgress = ViewBindings.findChildViewById(rootView, id);
      if (callRecordingProgress == null) {
        break missingId;
      }

      id = R.id.flipping_time;
      TextView flippingTime = ViewBindings.findChildViewById(rootView, id);
      if (flippingTime == null) {
        break missingId;
      }

      id = R.id.on_demand_record;
      // findChildViewById searches every level below rootView, so views nested inside other
      // layouts are found directly from the root.
      LinearLayout onDemandRecord = ViewBindings.findChildViewById(rootView, id);
      if (onDemandRecord == null) {
        break missingId;
      }

      id = R.id.option_new_call;
      TextView optionNewCall = ViewBindings.findChildViewById(rootView, id);
      if (optionNewCall == null) {
        break missingId;
      }

      id = R.id.option_park;
      TextView optionPark = ViewBindings.findChildViewById(rootView, id);
      if (optionPark == null) {
        break missingId;
      }

      id = R.id.persistent_record;
      TextView persistentRecord = ViewBindings.findChildViewById(rootView, id);
      if (persistentRecord == null) {
        break missingId;
      }

      id = R.id.record_time;
      TextView recordTime = ViewBindings.findChildViewById(rootView, id);
      if (recordTime == null) {
        break missingId;
      }

      // Reached only after all ten lookups have succeeded. A root that is not a LinearLayout fails
      // the cast.
      return new LayoutBottomSheetCallActionsBinding((LinearLayout) rootView, buttonClose,
          buttonFlip, buttonRecordCall, callRecordingProgress, flippingTime, onDemandRecord,
          optionNewCall, optionPark, persistentRecord, recordTime);
    }
    // id is the first id whose lookup failed. For example, if button_record_call and record_time
    // are both absent, the message names button_record_call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
