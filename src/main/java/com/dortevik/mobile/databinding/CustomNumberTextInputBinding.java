/*
 * Binds the custom_number_text_input layout, a FrameLayout root holding a TextInputLayout and a
 * TextInputEditText, to final fields. inflate builds the tree and passes it to bind. bind looks up
 * both children by id and constructs the binding only when both exist.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.mobile.R;

public final class CustomNumberTextInputBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText numberEditText;

  @NonNull
  public final TextInputLayout numberInputLayout;

  private CustomNumberTextInputBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText numberEditText, @NonNull TextInputLayout numberInputLayout) {
    this.rootView = rootView;
    this.numberEditText = numberEditText;
    this.numberInputLayout = numberInputLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNumberTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNumberTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the check below; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.custom_number_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNumberTextInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.number_edit_text;
      // The lookup searches the whole subtree below the root, so the edit text is found even when
      // it is nested inside the input layout. It is checked first, so when both views are absent
      // the error names number_edit_text.
      TextInputEditText numberEditText = ViewBindings.findChildViewById(rootView, id);
      if (numberEditText == null) {
        break missingId;
      }

      id = R.id.number_input_layout;
      TextInputLayout numberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (numberInputLayout == null) {
        break missingId;
      }

      // Casting rather than looking up the root: a root of another type throws ClassCastException
      // here.
      return new CustomNumberTextInputBinding((FrameLayout) rootView, numberEditText,
          numberInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
