/*
 * Binds the activity_iam_login layout's three required views, login_button, login_field and
 * toolbar, to final fields. inflate builds the tree and calls bind. bind finds each view below the
 * LinearLayout root and either throws a NullPointerException naming the first missing id or stores
 * the references through the private constructor.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.ProgressMaterialButton;

public final class ActivityIamLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressMaterialButton loginButton;

  @NonNull
  public final TextInputEditText loginField;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityIamLoginBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressMaterialButton loginButton, @NonNull TextInputEditText loginField,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.loginField = loginField;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIamLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIamLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so the returned view is the layout root for bind; parent, when
    // given, only supplies layout params, and attachToParent true needs a non-null parent because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_iam_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIamLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // id is set just before each lookup, so a break leaves it on the missing view; e.g. if
    // login_field is absent the message names login_field and toolbar is never searched.
    missingId: {
      id = R.id.login_button;
      ProgressMaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_field;
      TextInputEditText loginField = ViewBindings.findChildViewById(rootView, id);
      if (loginField == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a LinearLayout.
      return new ActivityIamLoginBinding((LinearLayout) rootView, loginButton, loginField, toolbar);
    }
    // getResourceName expands the failing id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
