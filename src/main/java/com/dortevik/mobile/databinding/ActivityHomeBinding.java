/*
 * Binds the views of the home layout into typed fields, including a nested binding for the
 * included toolbar. inflate inflates the layout detached, adds it to the parent only on request,
 * and calls bind. bind looks up the appbar include first and binds its inner views through
 * ToolbarBinding, then finds the five other required children in a fixed order, throwing with the
 * resource name of the first one missing.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dortevik.mobile.R;

/**
 * Holds the views of activity_home. navHostFragment sits alone in mainContent, so margins set on
 * it leave a frame of mainContent around the screens.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a binding of the included toolbar layout, not a view. Its views are reached through
   * its own fields.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView connectionLayout;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final FrameLayout slidingPanel;

  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding appbar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull TextView connectionLayout,
      @NonNull ConstraintLayout mainContent, @NonNull FragmentContainerView navHostFragment,
      @NonNull FrameLayout slidingPanel) {
    this.rootView = rootView;
    // Stores the nested binding, not the include's root view; the root of the include is reached
    // through appbar.getRoot().
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.connectionLayout = connectionLayout;
    this.mainContent = mainContent;
    this.navHostFragment = navHostFragment;
    this.slidingPanel = slidingPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards, so the returned root is this layout's own view; a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The include is found by the id set on the include tag, which replaces the root id of the
      // toolbar layout.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Binding the include can throw for a view missing inside it, and that message names the
      // inner id.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      // Checked only after the toolbar binding succeeded, so a view missing inside the toolbar is
      // reported before any missing view here.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.connection_layout;
      TextView connectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionLayout == null) {
        break missingId;
      }

      id = R.id.main_content;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      // Looked up like any child view; whatever fragment it hosts is created by the container
      // itself, not by this binding.
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // Uses the camel case slidingPanel id, the same one the contacts search layout uses.
      id = R.id.slidingPanel;
      FrameLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type throws ClassCastException
      // here.
      return new ActivityHomeBinding((LinearLayout) rootView, binding_appbar, bottomNavigation,
          connectionLayout, mainContent, navHostFragment, slidingPanel);
    }
    // Reached only through a break, with id naming the first lookup that failed, for example
    // R.id.main_content when that layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
