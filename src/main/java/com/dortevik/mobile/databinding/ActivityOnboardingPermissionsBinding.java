/*
 * Binds the activity_onboarding_permissions layout's ConstraintLayout root to four child views: a
 * permission check button, a TabLayout, a toolbar and a ViewPager2. inflate builds the tree
 * detached, optionally adds it to a parent, and hands the root to bind. bind finds each child by
 * id and throws a NullPointerException naming the first one that is absent.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.ProgressMaterialButton;

public final class ActivityOnboardingPermissionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressMaterialButton permissionCheckButton;

  /**
   * Holds the view only; nothing in this class connects it to viewPager.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityOnboardingPermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressMaterialButton permissionCheckButton, @NonNull TabLayout tabLayout,
      @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.permissionCheckButton = permissionCheckButton;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the layout root as the return value for bind; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_onboarding_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingPermissionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // id always names the lookup under way, so a break carries the missing id out; e.g. if
    // tabLayout is absent, toolbar and viewPager are never searched.
    missingId: {
      id = R.id.permissionCheckButton;
      ProgressMaterialButton permissionCheckButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionCheckButton == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new ActivityOnboardingPermissionsBinding((ConstraintLayout) rootView,
          permissionCheckButton, tabLayout, toolbar, viewPager);
    }
    // Converts the failing id into its package:id/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
