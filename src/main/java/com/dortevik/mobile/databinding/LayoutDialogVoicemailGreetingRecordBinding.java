/*
 * Binds the voicemail-greeting recording layout: a close icon, a player view, a record image, a
 * title, re-record and save buttons, and a time label. Callers reach these through typed fields
 * instead of by id. The inflate overloads and bind share one route, with inflation feeding bind.
 * bind checks all seven children in declaration order before construction. If one is absent, it
 * throws with that resource's name. The root is expected to be a ConstraintLayout and is exposed
 * through getRoot.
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

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.settings.greetings.GreetingPlayerView;

public final class LayoutDialogVoicemailGreetingRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final GreetingPlayerView playerView;

  @NonNull
  public final ImageView recordImageView;

  @NonNull
  public final TextView recordTitle;

  @NonNull
  public final MaterialButton rerecordButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextView time;

  /**
   * Private constructor; its arguments are only the views bind has already found non-null.
   */
  private LayoutDialogVoicemailGreetingRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull GreetingPlayerView playerView,
      @NonNull ImageView recordImageView, @NonNull TextView recordTitle,
      @NonNull MaterialButton rerecordButton, @NonNull MaterialButton saveButton,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.playerView = playerView;
    this.recordImageView = recordImageView;
    this.recordTitle = recordTitle;
    this.rerecordButton = rerecordButton;
    this.saveButton = saveButton;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogVoicemailGreetingRecordBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Detached inflation: no parent for layout params and no attach, so the caller adds the root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogVoicemailGreetingRecordBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only; attaching happens below when the flag asks for
    // it.
    View root = inflater.inflate(R.layout.layout_dialog_voicemail_greeting_record, parent, false);
    // A true flag with a null parent fails at addView, so a parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogVoicemailGreetingRecordBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the exception can name it.
    int id;
    // Each assignment to id comes before its search. A break therefore always leaves id on the
    // first missing view in this order, and later views are not looked up.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.player_view;
      GreetingPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.record_image_view;
      ImageView recordImageView = ViewBindings.findChildViewById(rootView, id);
      if (recordImageView == null) {
        break missingId;
      }

      id = R.id.record_title;
      TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordTitle == null) {
        break missingId;
      }

      id = R.id.rerecord_button;
      // Both buttons are MaterialButton, so the found view must be of that type for the generic
      // result to be used as one.
      MaterialButton rerecordButton = ViewBindings.findChildViewById(rootView, id);
      if (rerecordButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast only once all seven children have been found; a non-ConstraintLayout root
      // throws ClassCastException here.
      return new LayoutDialogVoicemailGreetingRecordBinding((ConstraintLayout) rootView, closeButton,
          playerView, recordImageView, recordTitle, rerecordButton, saveButton, time);
    }
    // Converts the failing numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
