/*
 * Holds typed references to the views of the fragment_signup layout: two buttons, three text views
 * and an image under a RelativeLayout root. Both inflate overloads funnel into bind, which looks
 * up each child by ID in turn and builds the object through the private constructor. bind throws a
 * NullPointerException naming the ID of the first view it fails to find, so a mismatch between
 * this class and the layout surfaces as soon as the screen is bound.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

@SuppressWarnings("all")
public final class FragmentSignupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton signupButton;

  @NonNull
  public final TextView signupExplanation;

  @NonNull
  public final TextView signupInfo;

  @NonNull
  public final ImageView signupPicture;

  @NonNull
  public final TextView signupPrice;

  private FragmentSignupBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton loginButton, @NonNull MaterialButton signupButton,
      @NonNull TextView signupExplanation, @NonNull TextView signupInfo,
      @NonNull ImageView signupPicture, @NonNull TextView signupPrice) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.signupButton = signupButton;
    this.signupExplanation = signupExplanation;
    this.signupInfo = signupInfo;
    this.signupPicture = signupPicture;
    this.signupPrice = signupPrice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-specific LayoutParams until it is added
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached, and attachment happens only through the addView
    // below. A null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // A miss breaks out of the block with id still set, skipping the return. For example, if
    // signup_info is absent, id holds R.id.signup_info when the error is built.
    missingId: {
      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.signup_button;
      MaterialButton signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.signup_explanation;
      TextView signupExplanation = ViewBindings.findChildViewById(rootView, id);
      if (signupExplanation == null) {
        break missingId;
      }

      id = R.id.signup_info;
      TextView signupInfo = ViewBindings.findChildViewById(rootView, id);
      if (signupInfo == null) {
        break missingId;
      }

      id = R.id.signup_picture;
      ImageView signupPicture = ViewBindings.findChildViewById(rootView, id);
      if (signupPicture == null) {
        break missingId;
      }

      id = R.id.signup_price;
      TextView signupPrice = ViewBindings.findChildViewById(rootView, id);
      if (signupPrice == null) {
        break missingId;
      }

      // ClassCastException if rootView is not a RelativeLayout, which happens when bind receives a
      // view from another layout.
      return new FragmentSignupBinding((RelativeLayout) rootView, loginButton, signupButton,
          signupExplanation, signupInfo, signupPicture, signupPrice);
    }
    // Only the first missing ID is reported. With login_button and signup_price both absent, the
    // message names only login_button in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
