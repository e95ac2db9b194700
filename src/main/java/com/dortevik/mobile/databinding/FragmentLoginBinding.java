/*
 * Binds the login form's text fields and buttons for typed access. inflate creates the layout and
 * passes its root to bind, which finds each child by ID in order and throws, naming the first one
 * missing. The root LinearLayout doubles as loginFieldsHolder, so getRoot and that field are the
 * same object. extensionField and its TextInputLayout tlExtensionField are looked up separately,
 * and bind fails unless both are present.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.ProgressMaterialButton;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText extensionField;

  /**
   * Typed as ProgressMaterialButton, so the view under login_button must be of that class, or the
   * lookup in bind throws ClassCastException.
   */
  @NonNull
  public final ProgressMaterialButton loginButton;

  @NonNull
  public final MaterialButton loginEmailButton;

  @NonNull
  public final TextInputEditText loginField;

  @NonNull
  public final LinearLayout loginFieldsHolder;

  @NonNull
  public final TextInputEditText passwordField;

  /**
   * Declared as a plain View, so a view of any class under this ID satisfies bind.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextInputLayout tlExtensionField;

  private FragmentLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText extensionField, @NonNull ProgressMaterialButton loginButton,
      @NonNull MaterialButton loginEmailButton, @NonNull TextInputEditText loginField,
      @NonNull LinearLayout loginFieldsHolder, @NonNull TextInputEditText passwordField,
      @NonNull View separator, @NonNull TextInputLayout tlExtensionField) {
    this.rootView = rootView;
    this.extensionField = extensionField;
    this.loginButton = loginButton;
    this.loginEmailButton = loginEmailButton;
    this.loginField = loginField;
    this.loginFieldsHolder = loginFieldsHolder;
    this.passwordField = passwordField;
    this.separator = separator;
    this.tlExtensionField = tlExtensionField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the returned view as the layout root, which bind casts to
    // LinearLayout; the parent only shapes layout parameters. With attachToParent true, parent
    // must be non-null for addView below.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it holds the ID of the view that was
    // not found. If extension_field exists but login_button does not, the message names
    // login_button.
    missingId: {
      id = R.id.extension_field;
      TextInputEditText extensionField = ViewBindings.findChildViewById(rootView, id);
      if (extensionField == null) {
        break missingId;
      }

      id = R.id.login_button;
      ProgressMaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_email_button;
      MaterialButton loginEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailButton == null) {
        break missingId;
      }

      id = R.id.login_field;
      TextInputEditText loginField = ViewBindings.findChildViewById(rootView, id);
      if (loginField == null) {
        break missingId;
      }

      // Not a lookup: findChildViewById never inspects the root, and loginFieldsHolder is the root
      // itself, so it comes from a cast. A root of another class throws ClassCastException here,
      // before password_field is checked.
      LinearLayout loginFieldsHolder = (LinearLayout) rootView;

      id = R.id.password_field;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tl_extension_field;
      TextInputLayout tlExtensionField = ViewBindings.findChildViewById(rootView, id);
      if (tlExtensionField == null) {
        break missingId;
      }

      return new FragmentLoginBinding((LinearLayout) rootView, extensionField, loginButton,
          loginEmailButton, loginField, loginFieldsHolder, passwordField, separator,
          tlExtensionField);
    }
    // Converts the ID to its resource name for the message. The exception type is
    // NullPointerException, whichever view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
