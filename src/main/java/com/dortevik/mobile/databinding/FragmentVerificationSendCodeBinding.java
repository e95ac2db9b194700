/*
 * Holds the three views of the send-code verification screen: an explanation text, the send-code
 * button and an image, all under a RelativeLayout root. bind finds each view in order and throws
 * for the first missing one; both inflate overloads finish by calling bind on the inflated root.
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

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.ProgressMaterialButton;

public final class FragmentVerificationSendCodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView explanationText;

  @NonNull
  public final ProgressMaterialButton sendCodeBtn;

  @NonNull
  public final ImageView verifyImage;

  /**
   * Only bind calls this, after it has found all three views.
   */
  private FragmentVerificationSendCodeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView explanationText, @NonNull ProgressMaterialButton sendCodeBtn,
      @NonNull ImageView verifyImage) {
    this.rootView = rootView;
    this.explanationText = explanationText;
    this.sendCodeBtn = sendCodeBtn;
    this.verifyImage = verifyImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerificationSendCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerificationSendCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the layout root; a parent, if given, only
    // supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.fragment_verification_send_code, parent, false);
    // attachToParent set to true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerificationSendCodeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run explanation_text, then send_code_btn, then verify_image; a break leaves id on
    // the one that failed.
    missingId: {
      id = R.id.explanation_text;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
        break missingId;
      }

      id = R.id.send_code_btn;
      ProgressMaterialButton sendCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeBtn == null) {
        break missingId;
      }

      id = R.id.verify_image;
      ImageView verifyImage = ViewBindings.findChildViewById(rootView, id);
      if (verifyImage == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout.
      return new FragmentVerificationSendCodeBinding((RelativeLayout) rootView, explanationText,
          sendCodeBtn, verifyImage);
    }
    // For example, if verify_image is absent, id is R.id.verify_image here, and its full resource
    // name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
