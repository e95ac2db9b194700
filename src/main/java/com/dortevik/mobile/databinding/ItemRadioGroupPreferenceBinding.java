/*
 * Gives typed access to the item_radio_group_preference row: a radio button and two text views
 * under a LinearLayout root. inflate creates the row and runs bind. bind finds the three children
 * by id, in order, and throws a NullPointerException naming the first missing one. The private
 * constructor means every binding has all three fields filled.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * One choice of a one-of-many setting: radio button, title and optional summary.
 */
public final class ItemRadioGroupPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton customPrefRadioBtn;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView summary;

  /**
   * Only bind builds instances, after all three lookups have succeeded.
   */
  private ItemRadioGroupPreferenceBinding(@NonNull LinearLayout rootView, @NonNull RadioButton customPrefRadioBtn, @NonNull TextView title, @NonNull TextView summary) {
    this.rootView = rootView;
    this.customPrefRadioBtn = customPrefRadioBtn;
    this.title = title;
    this.summary = summary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRadioGroupPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is left detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRadioGroupPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params here. Attaching happens in addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_radio_group_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRadioGroupPreferenceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.custom_pref_radio_btn;
      RadioButton customPrefRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (customPrefRadioBtn == null) {
        break missingId;
      }

      id = R.id.title;
      // title and summary are searched only among rootView's descendants, so views with the same
      // ids elsewhere in a parent's tree are not picked up.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other root type throws ClassCastException.
      return new ItemRadioGroupPreferenceBinding((LinearLayout) rootView, customPrefRadioBtn, title, summary);
    }
    // For example, a row that has title but no summary fails here with summary's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
