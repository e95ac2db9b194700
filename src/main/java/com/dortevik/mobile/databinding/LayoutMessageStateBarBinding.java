package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of layout_message_state_bar, the state line under a message bubble.
 * messageStateContainer and the root are the same LinearLayout; an include that gives the layout
 * another id still binds, since the root is cast and not looked up.
 */
public final class LayoutMessageStateBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView messageErrorButton;

  @NonNull
  public final TextView messageState;

  @NonNull
  public final LinearLayout messageStateContainer;

  private LayoutMessageStateBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView messageErrorButton, @NonNull TextView messageState,
      @NonNull LinearLayout messageStateContainer) {
    this.rootView = rootView;
    this.messageErrorButton = messageErrorButton;
    this.messageState = messageState;
    this.messageStateContainer = messageStateContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageStateBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageStateBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_message_state_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageStateBarBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.message_error_button;
      ImageView messageErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (messageErrorButton == null) {
        break missingId;
      }

      id = R.id.message_state;
      TextView messageState = ViewBindings.findChildViewById(rootView, id);
      if (messageState == null) {
        break missingId;
      }

      // The root is this field's view, so it is cast instead of looked up.
      LinearLayout messageStateContainer = (LinearLayout) rootView;

      return new LayoutMessageStateBarBinding((LinearLayout) rootView, messageErrorButton,
          messageState, messageStateContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
