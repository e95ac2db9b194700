/*
 * Binds the code-entry layout under a LinearLayout root: an included no-connection layout wrapped
 * in its own LayoutNoConnectionBinding, plus the explanation text, the six-digit indicator, an
 * error TextView, the resend button and the keypad. bind looks them up in that order, binds the
 * include as soon as its root is found, and returns only when every lookup succeeds. The fields
 * are final and fixed for the binding's life, and nothing here links the keypad to the indicator.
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
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.ProgressMaterialButton;
import com.dortevik.mobile.ui.views.DialpadViewV2;
import com.dortevik.mobile.ui.views.SixDigitsIndicatorView;

/**
 * Holds the views of fragment_verification_check_code, where the user enters the verification code.
 */
public final class FragmentVerificationCheckCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding for the included layout, not a View; its views are reached through that
   * binding's fields.
   */
  @NonNull
  public final LayoutNoConnectionBinding connectionLayout;

  @NonNull
  public final TextView verificationExplanation;

  @NonNull
  public final SixDigitsIndicatorView sixDigitsIndicator;

  @NonNull
  public final TextView viewCodeError;

  /**
   * An app button class rather than a plain MaterialButton; the lookup casts to it, so the layout
   * must declare this class under resend_code_button.
   */
  @NonNull
  public final ProgressMaterialButton resendCodeButton;

  @NonNull
  public final DialpadViewV2 codeVerificationDialpadView;

  /**
   * The two TextView parameters, verificationExplanation and viewCodeError, can be swapped without
   * a compile error, so keep arguments in field order.
   */
  private FragmentVerificationCheckCodeBinding(@NonNull LinearLayout rootView, @NonNull LayoutNoConnectionBinding connectionLayout, @NonNull TextView verificationExplanation, @NonNull SixDigitsIndicatorView sixDigitsIndicator, @NonNull TextView viewCodeError, @NonNull ProgressMaterialButton resendCodeButton, @NonNull DialpadViewV2 codeVerificationDialpadView) {
    this.rootView = rootView;
    this.connectionLayout = connectionLayout;
    this.verificationExplanation = verificationExplanation;
    this.sixDigitsIndicator = sixDigitsIndicator;
    this.viewCodeError = viewCodeError;
    this.resendCodeButton = resendCodeButton;
    this.codeVerificationDialpadView = codeVerificationDialpadView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerificationCheckCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is left detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerificationCheckCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, then added here when asked; attachToParent true with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_verification_check_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerificationCheckCodeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.connection_layout;
      // The first lookup, so when several views are missing the error names connection_layout.
      View connectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionLayout == null) {
        break missingId;
      }
      // Bound before the remaining lookups, so a view missing inside the include is reported ahead
      // of any missing outer view, such as view_code_error.
      LayoutNoConnectionBinding binding_connectionLayout = LayoutNoConnectionBinding.bind(connectionLayout);

      id = R.id.verification_explanation;
      TextView verificationExplanation = ViewBindings.findChildViewById(rootView, id);
      if (verificationExplanation == null) {
        break missingId;
      }

      id = R.id.six_digits_indicator;
      // The lookup casts to the declared type; an indicator of another class under this id throws
      // ClassCastException, not the missing-view error.
      SixDigitsIndicatorView sixDigitsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (sixDigitsIndicator == null) {
        break missingId;
      }

      id = R.id.view_code_error;
      TextView viewCodeError = ViewBindings.findChildViewById(rootView, id);
      if (viewCodeError == null) {
        break missingId;
      }

      id = R.id.resend_code_button;
      ProgressMaterialButton resendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      id = R.id.code_verification_dialpad_view;
      // The last lookup; reaching the constructor below requires it to succeed as well.
      DialpadViewV2 codeVerificationDialpadView = ViewBindings.findChildViewById(rootView, id);
      if (codeVerificationDialpadView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentVerificationCheckCodeBinding((LinearLayout) rootView, binding_connectionLayout, verificationExplanation, sixDigitsIndicator, viewCodeError, resendCodeButton, codeVerificationDialpadView);
    }
    // If every view but the keypad is found, id is still R.id.code_verification_dialpad_view when
    // the break jumps here, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
