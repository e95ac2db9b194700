/*
 * Binds the transfer keypad layout under a LinearLayout root: a dial button, the keypad view, an
 * erase button, an included toolbar and the number field. bind resolves the ids in that order, but
 * for keypad_toolbar it first finds the include's root view and hands it to ToolbarBinding.bind,
 * so keypadToolbar holds a nested binding rather than a view. A binding is returned only when
 * every lookup succeeds and ToolbarBinding.bind returns.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.DialpadViewV2;

/**
 * Holds the views of fragment_transfer_dialpad, the keypad of a transfer or a new call.
 */
public final class FragmentTransferDialpadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton dialBtn;

  @NonNull
  public final DialpadViewV2 dialpad;

  @NonNull
  public final ImageButton eraseBtn;

  /**
   * This is a binding of the included toolbar layout, not a view. Its views are reached through
   * its own fields.
   */
  @NonNull
  public final ToolbarBinding keypadToolbar;

  /**
   * An EditText found by its own id; this binding does not link it to dialpad or eraseBtn.
   */
  @NonNull
  public final EditText number;

  /**
   * Private; the toolbar argument is already a bound ToolbarBinding by the time this runs.
   */
  private FragmentTransferDialpadBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton dialBtn, @NonNull DialpadViewV2 dialpad,
      @NonNull ImageButton eraseBtn, @NonNull ToolbarBinding keypadToolbar,
      @NonNull EditText number) {
    this.rootView = rootView;
    this.dialBtn = dialBtn;
    this.dialpad = dialpad;
    this.eraseBtn = eraseBtn;
    this.keypadToolbar = keypadToolbar;
    this.number = number;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransferDialpadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransferDialpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_transfer_dialpad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTransferDialpadBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // Lookups follow this order, so when several views are missing the error names the first
      // one, here dial_btn.
      id = R.id.dial_btn;
      MaterialButton dialBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialBtn == null) {
        break missingId;
      }

      id = R.id.dialpad;
      DialpadViewV2 dialpad = ViewBindings.findChildViewById(rootView, id);
      if (dialpad == null) {
        break missingId;
      }

      id = R.id.erase_btn;
      ImageButton eraseBtn = ViewBindings.findChildViewById(rootView, id);
      if (eraseBtn == null) {
        break missingId;
      }

      id = R.id.keypad_toolbar;
      // Kept only as a plain View long enough to be bound; the binding stores the ToolbarBinding
      // built from it, not this view.
      View keypadToolbar = ViewBindings.findChildViewById(rootView, id);
      if (keypadToolbar == null) {
        break missingId;
      }
      // Binding the include can throw for a view missing inside it, and that message names the
      // inner id.
      ToolbarBinding binding_keypadToolbar = ToolbarBinding.bind(keypadToolbar);

      // Checked after the toolbar has been bound, so a view missing inside the toolbar is reported
      // before a missing number field.
      id = R.id.number;
      EditText number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentTransferDialpadBinding((LinearLayout) rootView, dialBtn, dialpad, eraseBtn,
          binding_keypadToolbar, number);
    }
    // id names only an id looked up by this method, never one inside the toolbar; for example, a
    // missing number field gives a message naming number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
