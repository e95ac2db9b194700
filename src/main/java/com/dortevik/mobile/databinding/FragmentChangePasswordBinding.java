/*
 * Binds the change-password form under a LinearLayout root: a swipe-refresh container and three
 * fields (current, new and confirm). Each field has both its TextInputLayout and its
 * TextInputEditText. bind resolves all seven ids in order and throws, naming the first one absent.
 * Because the layout and the edit text of a field are found by separate ids, the binding holds
 * both, and both must exist in the layout.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Current, new and repeated password (or voicemail PIN) fields.
 */
public final class FragmentChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  /**
   * Each TextInputLayout field is paired with the TextInputEditText after it; the layout is found
   * by its own id and not derived from the edit text.
   */
  @NonNull
  public final TextInputLayout currentPasswordInputLayout;

  @NonNull
  public final TextInputEditText currPswEditText;

  @NonNull
  public final TextInputLayout newPasswordInputLayout;

  @NonNull
  public final TextInputEditText newPswEditText;

  @NonNull
  public final TextInputLayout confirmPasswordInputLayout;

  @NonNull
  public final TextInputEditText confirmPswEditText;

  private FragmentChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull SwipeRefreshLayout refresh, @NonNull TextInputLayout currentPasswordInputLayout, @NonNull TextInputEditText currPswEditText, @NonNull TextInputLayout newPasswordInputLayout, @NonNull TextInputEditText newPswEditText, @NonNull TextInputLayout confirmPasswordInputLayout, @NonNull TextInputEditText confirmPswEditText) {
    this.rootView = rootView;
    this.refresh = refresh;
    this.currentPasswordInputLayout = currentPasswordInputLayout;
    this.currPswEditText = currPswEditText;
    this.newPasswordInputLayout = newPasswordInputLayout;
    this.newPswEditText = newPswEditText;
    this.confirmPasswordInputLayout = confirmPasswordInputLayout;
    this.confirmPswEditText = confirmPswEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the form's root itself, which bind needs.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Seven lookups in constructor order; for example, with both new_password_input_layout and
    // confirm_psw_edit_text absent, only the first is named.
    missingId: {
      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.current_password_input_layout;
      TextInputLayout currentPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.curr_psw_edit_text;
      TextInputEditText currPswEditText = ViewBindings.findChildViewById(rootView, id);
      if (currPswEditText == null) {
        break missingId;
      }

      id = R.id.new_password_input_layout;
      TextInputLayout newPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.new_psw_edit_text;
      TextInputEditText newPswEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPswEditText == null) {
        break missingId;
      }

      id = R.id.confirm_password_input_layout;
      TextInputLayout confirmPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.confirm_psw_edit_text;
      TextInputEditText confirmPswEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPswEditText == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentChangePasswordBinding((LinearLayout) rootView, refresh, currentPasswordInputLayout, currPswEditText, newPasswordInputLayout, newPswEditText, confirmPasswordInputLayout, confirmPswEditText);
    }
    // id still names the lookup that broke out; getResourceName throws Resources.NotFoundException
    // for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
