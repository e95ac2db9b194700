/*
 * Holds typed references to the views of the faxes layout, so callers need no further ID lookups.
 * Both inflate overloads inflate the layout and pass its root to bind, which finds each required
 * child by ID and throws, naming the first one absent. The root itself is a
 * SwipeStateRefreshLayout, so getRoot and the refresh field return the same object. Every field is
 * final and set once in the private constructor, so a binding reflects the view tree as it was
 * found at bind time.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

public final class FragmentFaxesLayoutBinding implements ViewBinding {
  /**
   * Typed by the cast in bind, so an inflated root of any other class fails there with
   * ClassCastException.
   */
  @NonNull
  private final SwipeStateRefreshLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView dateClear;

  @NonNull
  public final FrameLayout dateLayout;

  @NonNull
  public final TextView dateRange;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final SwipeStateRefreshLayout refresh;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewpager;

  private FragmentFaxesLayoutBinding(@NonNull SwipeStateRefreshLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView dateClear, @NonNull FrameLayout dateLayout, @NonNull TextView dateRange,
      @NonNull FloatingActionButton fab, @NonNull SwipeStateRefreshLayout refresh,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.constraintLayout = constraintLayout;
    this.dateClear = dateClear;
    this.dateLayout = dateLayout;
    this.dateRange = dateRange;
    this.fab = fab;
    this.refresh = refresh;
    this.tabLayout = tabLayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public SwipeStateRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaxesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaxesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so the inflater returns the layout's own root rather
    // than the parent, which is what bind casts. The parent, when given, only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_faxes_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws
      // NullPointerException before any binding exists.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaxesLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each lookup sets id before it searches, so a null result breaks out with id still naming
    // that view. For example, if appbar and constraint_layout exist but date_clear does not, id
    // ends as R.id.date_clear.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.date_clear;
      TextView dateClear = ViewBindings.findChildViewById(rootView, id);
      if (dateClear == null) {
        break missingId;
      }

      id = R.id.date_layout;
      FrameLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_range;
      TextView dateRange = ViewBindings.findChildViewById(rootView, id);
      if (dateRange == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // Not looked up: findChildViewById searches only the root's descendants, never the root, and
      // refresh is the root itself, so it is taken by casting.
      SwipeStateRefreshLayout refresh = (SwipeStateRefreshLayout) rootView;

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new FragmentFaxesLayoutBinding((SwipeStateRefreshLayout) rootView, appbar,
          constraintLayout, dateClear, dateLayout, dateRange, fab, refresh, tabLayout, viewpager);
    }
    // Turns the numeric ID into its resource name, so the exception names the missing view rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
