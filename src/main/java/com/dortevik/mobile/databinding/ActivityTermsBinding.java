/*
 * Holds typed references to the views of the terms screen layout, so callers need no id lookups of
 * their own. inflate builds the view tree from R.layout.activity_terms and passes its root to
 * bind. bind finds each required child by id in a fixed order and throws a NullPointerException
 * naming the first one that is absent. On success the root and all seven child fields are set once
 * in the private constructor and never change afterwards.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

public final class ActivityTermsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts the incoming root to
   * CoordinatorLayout, so a layout with another root type fails with a ClassCastException rather
   * than the missing-view error.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final SwipeStateRefreshLayout refresh;

  @NonNull
  public final ShadowFrameLayout shadowButtonLayout;

  @NonNull
  public final ShadowFrameLayout shadowWebLayout;

  @NonNull
  public final ProgressMaterialButton termsAcceptView;

  @NonNull
  public final MaterialToolbar termsToolbar;

  @NonNull
  public final WebView termsWebView;

  private ActivityTermsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull SwipeStateRefreshLayout refresh,
      @NonNull ShadowFrameLayout shadowButtonLayout, @NonNull ShadowFrameLayout shadowWebLayout,
      @NonNull ProgressMaterialButton termsAcceptView, @NonNull MaterialToolbar termsToolbar,
      @NonNull WebView termsWebView) {
    this.rootView = rootView;
    this.layout = layout;
    this.refresh = refresh;
    this.shadowButtonLayout = shadowButtonLayout;
    this.shadowWebLayout = shadowWebLayout;
    this.termsAcceptView = termsAcceptView;
    this.termsToolbar = termsToolbar;
    this.termsWebView = termsWebView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTermsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching. With a null parent, LayoutInflater does not resolve the
    // root's XML layout parameters against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, even when a parent is given, so the parent only supplies layout
    // parameters and the addView below does the attaching. With attachToParent true, parent must
    // be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores the id before its lookup, so after a break id still holds the view that was
    // not found. Example: if terms_toolbar is absent, the five earlier lookups succeed and the
    // break fires with id equal to R.id.terms_toolbar. terms_web_view is then never searched.
    missingId: {
      id = R.id.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeStateRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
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

      id = R.id.terms_accept_view;
      ProgressMaterialButton termsAcceptView = ViewBindings.findChildViewById(rootView, id);
      if (termsAcceptView == null) {
        break missingId;
      }

      id = R.id.terms_toolbar;
      MaterialToolbar termsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (termsToolbar == null) {
        break missingId;
      }

      id = R.id.terms_web_view;
      WebView termsWebView = ViewBindings.findChildViewById(rootView, id);
      if (termsWebView == null) {
        break missingId;
      }

      return new ActivityTermsBinding((CoordinatorLayout) rootView, layout, refresh,
          shadowButtonLayout, shadowWebLayout, termsAcceptView, termsToolbar, termsWebView);
    }
    // getResourceName turns the integer id into its full package, type and entry name, so the
    // message points at the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
