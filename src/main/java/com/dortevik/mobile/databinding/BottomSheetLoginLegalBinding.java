/*
 * Gives typed, direct access to the views of the bottom_sheet_login_legal layout: the accept
 * button, the close image, the title, the document image and the legal text. Both inflate
 * overloads build the view tree and pass it to bind. bind finds each of the five children by id
 * under the root, then hands them and the root, cast to ConstraintLayout, to the private
 * constructor. An instance exists only when every child was found, because otherwise bind throws
 * before constructing one. The fields are final and set once, and the binding holds no other
 * state.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

public final class BottomSheetLoginLegalBinding implements ViewBinding {
  /**
   * The same view object that bind received, returned by getRoot typed as ConstraintLayout so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton legalBottomSheetAcceptButton;

  @NonNull
  public final ImageView legalBottomSheetCloseImageView;

  @NonNull
  public final TextView legalBottomSheetTitle;

  @NonNull
  public final ImageView legalDocumentImageView;

  @NonNull
  public final TextView legalText;

  private BottomSheetLoginLegalBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton legalBottomSheetAcceptButton,
      @NonNull ImageView legalBottomSheetCloseImageView, @NonNull TextView legalBottomSheetTitle,
      @NonNull ImageView legalDocumentImageView, @NonNull TextView legalText) {
    this.rootView = rootView;
    this.legalBottomSheetAcceptButton = legalBottomSheetAcceptButton;
    this.legalBottomSheetCloseImageView = legalBottomSheetCloseImageView;
    this.legalBottomSheetTitle = legalBottomSheetTitle;
    this.legalDocumentImageView = legalDocumentImageView;
    this.legalText = legalText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLoginLegalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLoginLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater build the root's layout params
    // from the parent without attaching it; attachment is done separately just below.
    View root = inflater.inflate(R.layout.bottom_sheet_login_legal, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLoginLegalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.legal_bottom_sheet_accept_button;
      MaterialButton legalBottomSheetAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (legalBottomSheetAcceptButton == null) {
        break missingId;
      }

      id = R.id.legal_bottom_sheet_close_image_view;
      ImageView legalBottomSheetCloseImageView = ViewBindings.findChildViewById(rootView, id);
      if (legalBottomSheetCloseImageView == null) {
        break missingId;
      }

      id = R.id.legal_bottom_sheet_title;
      TextView legalBottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (legalBottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.legal_document_image_view;
      ImageView legalDocumentImageView = ViewBindings.findChildViewById(rootView, id);
      if (legalDocumentImageView == null) {
        break missingId;
      }

      id = R.id.legal_text;
      TextView legalText = ViewBindings.findChildViewById(rootView, id);
      if (legalText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; binding some other view that
      // happens to contain these child ids fails here with ClassCastException.
      return new BottomSheetLoginLegalBinding((ConstraintLayout) rootView,
          legalBottomSheetAcceptButton, legalBottomSheetCloseImageView, legalBottomSheetTitle,
          legalDocumentImageView, legalText);
    }
    // Reached only through a break, so id still holds the id that was being checked. For example,
    // if the title and legal_text are both absent, the title is checked first, so only the title's
    // name appears, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
