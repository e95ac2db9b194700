/*
 * Inflates the layout_notification_incoming_call resource and binds eleven of its descendants,
 * buttons, images, text views, a nested LinearLayout and a Chronometer, to final public fields.
 * Callers either inflate through one of the two inflate overloads or hand an already inflated root
 * to bind. bind checks the ids one after another; it returns a holder only when every one is
 * present and otherwise throws with the name of the first missing id. The root is exposed as a
 * LinearLayout through getRoot.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class LayoutNotificationIncomingCallBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to LinearLayout, so a root of another class
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptAndHoldCall;

  @NonNull
  public final Button acceptCall;

  @NonNull
  public final Button endCall;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout inceptionLayout;

  @NonNull
  public final ImageView lineView;

  @NonNull
  public final TextView name;

  @NonNull
  public final Chronometer notifChronometer;

  @NonNull
  public final TextView state;

  @NonNull
  public final ImageView whoCallIcon;

  @NonNull
  public final TextView whoCallNameView;

  private LayoutNotificationIncomingCallBinding(@NonNull LinearLayout rootView,
      @NonNull Button acceptAndHoldCall, @NonNull Button acceptCall, @NonNull Button endCall,
      @NonNull ImageView image, @NonNull LinearLayout inceptionLayout, @NonNull ImageView lineView,
      @NonNull TextView name, @NonNull Chronometer notifChronometer, @NonNull TextView state,
      @NonNull ImageView whoCallIcon, @NonNull TextView whoCallNameView) {
    this.rootView = rootView;
    this.acceptAndHoldCall = acceptAndHoldCall;
    this.acceptCall = acceptCall;
    this.endCall = endCall;
    this.image = image;
    this.inceptionLayout = inceptionLayout;
    this.lineView = lineView;
    this.name = name;
    this.notifChronometer = notifChronometer;
    this.state = state;
    this.whoCallIcon = whoCallIcon;
    this.whoCallNameView = whoCallNameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNotificationIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no LayoutParams from its
    // layout_ attributes until a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNotificationIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned view is the layout's own root and
    // not the parent; the parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.layout_notification_incoming_call, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNotificationIncomingCallBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any missing id breaks out of this labeled block with id still set to it, skipping the
    // constructor and landing on the throw.
    missingId: {
      id = R.id.accept_and_hold_call;
      // Each typed assignment checks the found view's class, so an id that names a different kind
      // of view throws ClassCastException instead of being bound.
      Button acceptAndHoldCall = ViewBindings.findChildViewById(rootView, id);
      if (acceptAndHoldCall == null) {
        break missingId;
      }

      id = R.id.accept_call;
      Button acceptCall = ViewBindings.findChildViewById(rootView, id);
      if (acceptCall == null) {
        break missingId;
      }

      id = R.id.end_call;
      Button endCall = ViewBindings.findChildViewById(rootView, id);
      if (endCall == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.inception_layout;
      LinearLayout inceptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (inceptionLayout == null) {
        break missingId;
      }

      id = R.id.line_view;
      ImageView lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.notif_chronometer;
      // Bound as a Chronometer, so the view with this id must be one, or a subclass of one.
      Chronometer notifChronometer = ViewBindings.findChildViewById(rootView, id);
      if (notifChronometer == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.who_call_icon;
      ImageView whoCallIcon = ViewBindings.findChildViewById(rootView, id);
      if (whoCallIcon == null) {
        break missingId;
      }

      id = R.id.who_call_name_view;
      TextView whoCallNameView = ViewBindings.findChildViewById(rootView, id);
      if (whoCallNameView == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view.
      return new LayoutNotificationIncomingCallBinding((LinearLayout) rootView, acceptAndHoldCall,
          acceptCall, endCall, image, inceptionLayout, lineView, name, notifChronometer, state,
          whoCallIcon, whoCallNameView);
    }
    // For example, if end_call is the first id not found, id equals R.id.end_call here and the
    // message ends with the resource name id/end_call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
