/*
 * Binds the activity_login_legal layout: a CoordinatorLayout root containing an accept button, a
 * toolbar, the legal text and image, a ConstraintLayout and two ShadowFrameLayout wrappers.
 * inflate produces the tree and passes its root to bind. bind resolves all seven children by id
 * before calling the private constructor, so a returned binding has every field set. The first
 * absent id ends the lookup with a NullPointerException carrying that id's resource name.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.ProgressMaterialButton;
import com.dortevik.mobile.ui.ShadowFrameLayout;

public final class ActivityLoginLegalBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressMaterialButton acceptButton;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ImageView legalDocumentImageView;

  @NonNull
  public final TextView legalText;

  /**
   * Two fields share the ShadowFrameLayout type, so only their ids, shadow_button_layout and
   * shadow_web_layout, tell them apart.
   */
  @NonNull
  public final ShadowFrameLayout shadowButtonLayout;

  @NonNull
  public final ShadowFrameLayout shadowWebLayout;

  @NonNull
  public final MaterialToolbar termsToolbar;

  /**
   * Reached only from bind, after every lookup has succeeded.
   */
  private ActivityLoginLegalBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressMaterialButton acceptButton, @NonNull ConstraintLayout layout,
      @NonNull ImageView legalDocumentImageView, @NonNull TextView legalText,
      @NonNull ShadowFrameLayout shadowButtonLayout, @NonNull ShadowFrameLayout shadowWebLayout,
      @NonNull MaterialToolbar termsToolbar) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.layout = layout;
    this.legalDocumentImageView = legalDocumentImageView;
    this.legalText = legalText;
    this.shadowButtonLayout = shadowButtonLayout;
    this.shadowWebLayout = shadowWebLayout;
    this.termsToolbar = termsToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginLegalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the layout root, which bind needs, is what comes back; with
    // attachToParent true the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_login_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginLegalBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Each id is stored before its lookup so that a break leaves the failing one behind; checks
    // follow a fixed order, e.g. with both legal_text and terms_toolbar missing, only legal_text
    // is named.
    missingId: {
      id = R.id.accept_button;
      // The assignment to a typed local casts the found view, so a view with this id but another
      // class throws ClassCastException rather than the missing-view error.
      ProgressMaterialButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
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

      id = R.id.shadow_button_layout;
      ShadowFrameLayout shadowButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (shadowButtonLayout == null) {
        break missingId;
      }

      id = R.id.shadow_web_layout;
      ShadowFrameLayout shadowWebLayout = ViewBindings.findChildViewById(rootView, id);
      if (shadowWebLayout == null) {
        break missingId;
      }

      id = R.id.terms_toolbar;
      MaterialToolbar termsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (termsToolbar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; unlike the children, it is cast rather than searched
      // for.
      return new ActivityLoginLegalBinding((CoordinatorLayout) rootView, acceptButton, layout,
          legalDocumentImageView, legalText, shadowButtonLayout, shadowWebLayout, termsToolbar);
    }
    // getResourceName gives the id's full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
