/*
 * Binds the call details item layout: four text views (date, duration, time and type) and two
 * images, under a ConstraintLayout root. bind fetches the six views in a fixed order and stops at
 * the first absent one, putting its resource name into the exception message. The inflate
 * overloads only inflate the layout and then delegate to bind.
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

public final class LayoutCallDetailsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callDate;

  @NonNull
  public final TextView callDuration;

  @NonNull
  public final ImageView callRecordings;

  @NonNull
  public final TextView callTime;

  @NonNull
  public final TextView callType;

  @NonNull
  public final ImageView chevronMore;

  /**
   * Private; the six views arrive already checked as non-null by bind.
   */
  private LayoutCallDetailsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callDate, @NonNull TextView callDuration,
      @NonNull ImageView callRecordings, @NonNull TextView callTime, @NonNull TextView callType,
      @NonNull ImageView chevronMore) {
    this.rootView = rootView;
    this.callDate = callDate;
    this.callDuration = callDuration;
    this.callRecordings = callRecordings;
    this.callTime = callTime;
    this.callType = callType;
    this.chevronMore = chevronMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCallDetailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the item gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallDetailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the item root itself; attaching, if requested, happens by hand
    // on the next lines.
    View root = inflater.inflate(R.layout.layout_call_details_item, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCallDetailsItemBinding bind(@NonNull View rootView) {
    // id follows each lookup: call_date, call_duration, call_recordings, call_time, call_type,
    // chevron_more.
    int id;
    missingId: {
      id = R.id.call_date;
      TextView callDate = ViewBindings.findChildViewById(rootView, id);
      if (callDate == null) {
        break missingId;
      }

      id = R.id.call_duration;
      TextView callDuration = ViewBindings.findChildViewById(rootView, id);
      if (callDuration == null) {
        break missingId;
      }

      id = R.id.call_recordings;
      ImageView callRecordings = ViewBindings.findChildViewById(rootView, id);
      if (callRecordings == null) {
        break missingId;
      }

      id = R.id.call_time;
      TextView callTime = ViewBindings.findChildViewById(rootView, id);
      if (callTime == null) {
        break missingId;
      }

      id = R.id.call_type;
      TextView callType = ViewBindings.findChildViewById(rootView, id);
      if (callType == null) {
        break missingId;
      }

      id = R.id.chevron_more;
      ImageView chevronMore = ViewBindings.findChildViewById(rootView, id);
      if (chevronMore == null) {
        break missingId;
      }

      // Reached only when all six views were found; the cast needs the root to be a
      // ConstraintLayout.
      return new LayoutCallDetailsItemBinding((ConstraintLayout) rootView, callDate, callDuration,
          callRecordings, callTime, callType, chevronMore);
    }
    // For example, a layout without chevron_more passes the first five lookups, and the message
    // names chevron_more.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
