/*
 * Binds the forwarding-number form: a swipe-refresh container, an outside number input, two
 * caller-ID radio buttons and a key-press checkbox, under a LinearLayout root. Inflating leads to
 * bind, which resolves the five ids in a fixed order. bind builds the binding only if all five
 * resolve and otherwise throws, naming the first absent id.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.common.CustomNumberTextInput;

/**
 * The outside number calls are forwarded to, which caller ID they show and whether a key press is required.
 */
public final class FragmentCallForwardForwardingNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final CustomNumberTextInput externalNumberText;

  /**
   * originalNumber and companyNumber are separate fields; nothing in this class links their
   * checked states.
   */
  @NonNull
  public final RadioButton originalNumber;

  @NonNull
  public final RadioButton companyNumber;

  @NonNull
  public final CheckBox requireKey;

  private FragmentCallForwardForwardingNumberBinding(@NonNull LinearLayout rootView, @NonNull SwipeRefreshLayout refresh, @NonNull CustomNumberTextInput externalNumberText, @NonNull RadioButton originalNumber, @NonNull RadioButton companyNumber, @NonNull CheckBox requireKey) {
    this.rootView = rootView;
    this.refresh = refresh;
    this.externalNumberText = externalNumberText;
    this.originalNumber = originalNumber;
    this.companyNumber = companyNumber;
    this.requireKey = requireKey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallForwardForwardingNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is unattached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallForwardForwardingNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the returned view the form's root; parent, if non-null, only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_call_forward_forwarding_number, parent, false);
    // When attaching, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallForwardForwardingNumberBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Order is refresh, external_number_text, original_number, company_number, require_key; with
    // several views absent, the earliest one is reported.
    missingId: {
      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.external_number_text;
      // The result is cast to CustomNumberTextInput at this assignment, so the view under
      // external_number_text must be that class or a subclass.
      CustomNumberTextInput externalNumberText = ViewBindings.findChildViewById(rootView, id);
      if (externalNumberText == null) {
        break missingId;
      }

      id = R.id.original_number;
      RadioButton originalNumber = ViewBindings.findChildViewById(rootView, id);
      if (originalNumber == null) {
        break missingId;
      }

      id = R.id.company_number;
      RadioButton companyNumber = ViewBindings.findChildViewById(rootView, id);
      if (companyNumber == null) {
        break missingId;
      }

      id = R.id.require_key;
      CheckBox requireKey = ViewBindings.findChildViewById(rootView, id);
      if (requireKey == null) {
        break missingId;
      }

      // A root other than LinearLayout throws ClassCastException here.
      return new FragmentCallForwardForwardingNumberBinding((LinearLayout) rootView, refresh, externalNumberText, originalNumber, companyNumber, requireKey);
    }
    // Every break leaves id at the failed lookup; getResourceName turns it into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
