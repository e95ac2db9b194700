/*
 * Binds the fragment_call_incoming_v2 layout to twelve public final fields. These include two
 * PhoneCallButton instances, a MaterialButton, a Guideline, image and text views, a LinearLayout,
 * and a second reference to the ConstraintLayout root. inflate builds the tree without the
 * inflater attaching it, optionally adds it to a parent, and passes it to bind. bind walks the ids
 * in a fixed order and fills callIncomingRoot by casting the root. It builds the binding only when
 * every child was found, and otherwise throws with the first absent id.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.PhoneCallButton;

public final class FragmentCallIncomingV2Binding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; the public callIncomingRoot field refers to the same
   * object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callExplanationView;

  /**
   * The root itself carries this id. Because the child lookup only searches below the root, bind
   * obtains it by casting rootView rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout callIncomingRoot;

  @NonNull
  public final TextView callStatusTextView;

  @NonNull
  public final ImageView callerAvatarImageView;

  @NonNull
  public final TextView callerNameTextView;

  @NonNull
  public final LinearLayout contactLayout;

  /**
   * A Guideline is a View, so it is found by id like any other child even though it takes no
   * visible space.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * The class of the view at this id must be PhoneCallButton or a subclass; another class makes
   * bind throw ClassCastException.
   */
  @NonNull
  public final PhoneCallButton incomingCallAcceptBtn;

  @NonNull
  public final MaterialButton incomingCallAcceptEndCurrent;

  @NonNull
  public final PhoneCallButton incomingCallEndBtn;

  @NonNull
  public final ImageView whoCallIcon;

  @NonNull
  public final TextView whoCallNameView;

  private FragmentCallIncomingV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callExplanationView, @NonNull ConstraintLayout callIncomingRoot,
      @NonNull TextView callStatusTextView, @NonNull ImageView callerAvatarImageView,
      @NonNull TextView callerNameTextView, @NonNull LinearLayout contactLayout,
      @NonNull Guideline guideline, @NonNull PhoneCallButton incomingCallAcceptBtn,
      @NonNull MaterialButton incomingCallAcceptEndCurrent,
      @NonNull PhoneCallButton incomingCallEndBtn, @NonNull ImageView whoCallIcon,
      @NonNull TextView whoCallNameView) {
    this.rootView = rootView;
    this.callExplanationView = callExplanationView;
    this.callIncomingRoot = callIncomingRoot;
    this.callStatusTextView = callStatusTextView;
    this.callerAvatarImageView = callerAvatarImageView;
    this.callerNameTextView = callerNameTextView;
    this.contactLayout = contactLayout;
    this.guideline = guideline;
    this.incomingCallAcceptBtn = incomingCallAcceptBtn;
    this.incomingCallAcceptEndCurrent = incomingCallAcceptEndCurrent;
    this.incomingCallEndBtn = incomingCallEndBtn;
    this.whoCallIcon = whoCallIcon;
    this.whoCallNameView = whoCallNameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallIncomingV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Unattached inflation with no parent, equivalent to passing null and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallIncomingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; if attachToParent is true with a null parent,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_call_incoming_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallIncomingV2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.call_explanation_view;
      // This is the first check, so if it is absent the error names call_explanation_view whatever
      // else is missing.
      TextView callExplanationView = ViewBindings.findChildViewById(rootView, id);
      if (callExplanationView == null) {
        break missingId;
      }

      // The cast comes after the first lookup. For a root that is not a ConstraintLayout, an
      // absent call_explanation_view produces the missing-view exception, while a present one
      // produces ClassCastException here.
      ConstraintLayout callIncomingRoot = (ConstraintLayout) rootView;

      id = R.id.call_status_text_view;
      TextView callStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (callStatusTextView == null) {
        break missingId;
      }

      id = R.id.caller_avatar_image_view;
      ImageView callerAvatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (callerAvatarImageView == null) {
        break missingId;
      }

      id = R.id.caller_name_text_view;
      TextView callerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (callerNameTextView == null) {
        break missingId;
      }

      id = R.id.contact_layout;
      LinearLayout contactLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactLayout == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.incoming_call_accept_btn;
      // Only null counts as missing. A non-null view of the wrong class throws ClassCastException
      // at this assignment.
      PhoneCallButton incomingCallAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallAcceptBtn == null) {
        break missingId;
      }

      id = R.id.incoming_call_accept_end_current;
      MaterialButton incomingCallAcceptEndCurrent = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallAcceptEndCurrent == null) {
        break missingId;
      }

      id = R.id.incoming_call_end_btn;
      PhoneCallButton incomingCallEndBtn = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallEndBtn == null) {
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

      // rootView is cast again for the private root field, so rootView and callIncomingRoot end up
      // as the same instance.
      return new FragmentCallIncomingV2Binding((ConstraintLayout) rootView, callExplanationView,
          callIncomingRoot, callStatusTextView, callerAvatarImageView, callerNameTextView,
          contactLayout, guideline, incomingCallAcceptBtn, incomingCallAcceptEndCurrent,
          incomingCallEndBtn, whoCallIcon, whoCallNameView);
    }
    // For example, if every view up to guideline is present but incoming_call_accept_btn and
    // who_call_icon are absent, id still equals R.id.incoming_call_accept_btn, and only that name
    // appears.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
