/*
 * Wraps the inflated reload error layout, exposing the error text and the reload button. inflate
 * hands the root to bind, which requires both children, looked up by id, and throws naming the
 * first missing one. The root itself is cast to LinearLayout.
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

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

/**
 * Holds the views of layout_something_happend_reload_error, shown in place of content that failed
 * to load.
 */
public final class LayoutSomethingHappendReloadErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final MaterialButton reloadButton;

  private LayoutSomethingHappendReloadErrorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView errorMessage, @NonNull MaterialButton reloadButton) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.reloadButton = reloadButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSomethingHappendReloadErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSomethingHappendReloadErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching happens below, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_something_happend_reload_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSomethingHappendReloadErrorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.reload_button;
      // The view under reload_button must be a MaterialButton; a plain Button there makes this
      // assignment throw ClassCastException.
      MaterialButton reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      return new LayoutSomethingHappendReloadErrorBinding((LinearLayout) rootView, errorMessage,
          reloadButton);
    }
    // If error_message is missing, the break happens before reload_button is checked, so only
    // error_message is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
