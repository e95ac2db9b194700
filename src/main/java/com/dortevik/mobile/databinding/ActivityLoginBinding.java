/*
 * Binds the activity_login layout, whose FrameLayout root holds a scroll view, logo and brand
 * images, version and sign-up text, and several FrameLayout containers. Both inflate overloads
 * hand the inflated root to bind. bind checks each required child id in turn and either builds the
 * binding through the private constructor or throws a NullPointerException naming the first id it
 * could not find.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.KeyboardStateLayout;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView brandImage;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView loginLogo;

  /**
   * Typed as KeyboardStateLayout, so bind throws ClassCastException if the view under login_root
   * is another class.
   */
  @NonNull
  public final KeyboardStateLayout loginRoot;

  @NonNull
  public final ScrollView loginScrollView;

  @NonNull
  public final TextView loginVersion;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final FrameLayout mainLayout;

  /**
   * Held as a FrameLayout, not as a progress widget type.
   */
  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TextView signUpTextView;

  @NonNull
  public final FrameLayout signupContainer;

  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull ImageView brandImage,
      @NonNull FrameLayout container, @NonNull ImageView loginLogo,
      @NonNull KeyboardStateLayout loginRoot, @NonNull ScrollView loginScrollView,
      @NonNull TextView loginVersion, @NonNull FrameLayout mainLayout,
      @NonNull FrameLayout progressBar, @NonNull TextView signUpTextView,
      @NonNull FrameLayout signupContainer) {
    this.rootView = rootView;
    this.brandImage = brandImage;
    this.container = container;
    this.loginLogo = loginLogo;
    this.loginRoot = loginRoot;
    this.loginScrollView = loginScrollView;
    this.loginVersion = loginVersion;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
    this.signUpTextView = signUpTextView;
    this.signupContainer = signupContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the result is the layout root; a requested attach happens afterwards
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // id tracks the lookup in progress, so a break leaves the failing id in it; e.g. a missing
    // progress_bar is reported even if sign_up_text_view is also absent, because progress_bar is
    // checked first.
    missingId: {
      id = R.id.brand_image;
      ImageView brandImage = ViewBindings.findChildViewById(rootView, id);
      if (brandImage == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.login_logo;
      ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.login_root;
      KeyboardStateLayout loginRoot = ViewBindings.findChildViewById(rootView, id);
      if (loginRoot == null) {
        break missingId;
      }

      id = R.id.login_scroll_view;
      ScrollView loginScrollView = ViewBindings.findChildViewById(rootView, id);
      if (loginScrollView == null) {
        break missingId;
      }

      id = R.id.login_version;
      TextView loginVersion = ViewBindings.findChildViewById(rootView, id);
      if (loginVersion == null) {
        break missingId;
      }

      // The root is not searched for by id; it is the view bind received, cast, and a
      // non-FrameLayout root throws ClassCastException here without changing id.
      FrameLayout mainLayout = (FrameLayout) rootView;

      id = R.id.progress_bar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sign_up_text_view;
      TextView signUpTextView = ViewBindings.findChildViewById(rootView, id);
      if (signUpTextView == null) {
        break missingId;
      }

      id = R.id.signup_container;
      FrameLayout signupContainer = ViewBindings.findChildViewById(rootView, id);
      if (signupContainer == null) {
        break missingId;
      }

      // rootView fills both the private root and the mainLayout field.
      return new ActivityLoginBinding((FrameLayout) rootView, brandImage, container, loginLogo,
          loginRoot, loginScrollView, loginVersion, mainLayout, progressBar, signUpTextView,
          signupContainer);
    }
    // Reached only through a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
