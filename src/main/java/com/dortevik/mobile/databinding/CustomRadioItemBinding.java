/*
 * Binds the custom_radio_item layout, a LinearLayout root with an AppCompatRadioButton and a title
 * TextView, to final fields. Both inflate overloads end in bind, which requires both children and
 * otherwise throws with the id of the first one missing.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class CustomRadioItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatRadioButton customPrefRadioBtn;

  @NonNull
  public final TextView title;

  private CustomRadioItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatRadioButton customPrefRadioBtn, @NonNull TextView title) {
    this.rootView = rootView;
    this.customPrefRadioBtn = customPrefRadioBtn;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomRadioItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Unattached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomRadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_radio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomRadioItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // The radio button is checked before the title. When both are absent, the exception names
      // custom_pref_radio_btn.
      id = R.id.custom_pref_radio_btn;
      AppCompatRadioButton customPrefRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (customPrefRadioBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new CustomRadioItemBinding((LinearLayout) rootView, customPrefRadioBtn, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id into its package:id/entry name, so the message is readable
    // rather than a raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
