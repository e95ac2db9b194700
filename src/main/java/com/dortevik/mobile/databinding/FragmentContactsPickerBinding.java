/*
 * Exposes the fragment_contacts_picker layout: an included toolbar, tab strip, ViewPager2,
 * floating button and a LinearLayout, under a CoordinatorLayout root. inflate builds the tree and
 * bind resolves the children in a fixed order. The toolbar is wrapped in its own binding, and the
 * root is also exposed as mainContent. The holder is created only when every lookup succeeds.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dortevik.mobile.R;

public final class FragmentContactsPickerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A nested binding for the included toolbar, so its children are reached through this object.
   */
  @NonNull
  public final ToolbarBinding customToolbar;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * The same object that getRoot returns; bind fills it from the root rather than by lookup.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final LinearLayout mainLinear;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewpager;

  private FragmentContactsPickerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ToolbarBinding customToolbar, @NonNull FloatingActionButton fab,
      @NonNull CoordinatorLayout mainContent, @NonNull LinearLayout mainLinear,
      @NonNull TabLayout tabs, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.fab = fab;
    this.mainContent = mainContent;
    this.mainLinear = mainLinear;
    this.tabs = tabs;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView; with attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.fragment_contacts_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsPickerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // Because id is set before each lookup, a break leaves it naming the missing view.
      // custom_toolbar is checked first, so it is reported ahead of any later absences.
      id = R.id.custom_toolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Wraps the toolbar view as soon as it is found, before fab and the other children are
      // checked.
      ToolbarBinding binding_customToolbar = ToolbarBinding.bind(customToolbar);

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own view is taken by
      // casting. This leaves id unchanged, and a non-CoordinatorLayout root throws
      // ClassCastException here.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.main_linear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new FragmentContactsPickerBinding((CoordinatorLayout) rootView, binding_customToolbar,
          fab, mainContent, mainLinear, tabs, viewpager);
    }
    // Gives the ID recorded before the failed lookup its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
