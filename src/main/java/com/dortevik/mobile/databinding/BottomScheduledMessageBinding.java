/*
 * Binds the views of the scheduled message bottom layout: a close icon, a day and time picker, and
 * a title. inflate builds the tree from R.layout.bottom_scheduled_message and hands its root to
 * bind. bind takes the root itself as attachBottomScheduleView, then looks up the other three
 * children by id in order. It throws a NullPointerException naming the first one absent.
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
import com.dortevik.mobile.ui.views.common.CustomDayTimePicker;

public final class BottomScheduledMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView; bind assigns the cast root instead of looking up an id.
   */
  @NonNull
  public final ConstraintLayout attachBottomScheduleView;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final CustomDayTimePicker dayPicker;

  @NonNull
  public final TextView title;

  private BottomScheduledMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout attachBottomScheduleView, @NonNull ImageView closeImageView,
      @NonNull CustomDayTimePicker dayPicker, @NonNull TextView title) {
    this.rootView = rootView;
    this.attachBottomScheduleView = attachBottomScheduleView;
    this.closeImageView = closeImageView;
    this.dayPicker = dayPicker;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomScheduledMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomScheduledMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root only when attachToParent is true. In that case parent
    // must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.bottom_scheduled_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomScheduledMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Needs no lookup or null check. A root of another type fails here with a
      // ClassCastException, before any id is assigned.
      ConstraintLayout attachBottomScheduleView = (ConstraintLayout) rootView;

      id = R.id.close_image_view;
      ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      id = R.id.day_picker;
      CustomDayTimePicker dayPicker = ViewBindings.findChildViewById(rootView, id);
      if (dayPicker == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BottomScheduledMessageBinding((ConstraintLayout) rootView,
          attachBottomScheduleView, closeImageView, dayPicker, title);
    }
    // Example: if day_picker is absent, close_image_view is found, id holds R.id.day_picker, and
    // title is never searched. getResourceName then gives its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
