/*
 * Gives typed access to the four views of the profile roles screen, found once by id under a
 * FrameLayout root. Both inflate overloads end in bind, which looks up each id in a fixed order.
 * It either builds the binding from all four views or throws, naming the first id it could not
 * find. After construction the fields never change, so a binding stays tied to the one view tree
 * it was built from.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dortevik.mobile.R;

/**
 * Holds the views of activity_profile_roles. progressBar is a veil over the whole list, not a
 * bare ProgressBar.
 */
public final class ActivityProfileRolesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final RecyclerView rolesList;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityProfileRolesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout progressBar, @NonNull SwipeRefreshLayout refresh,
      @NonNull RecyclerView rolesList, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.refresh = refresh;
    this.rolesList = rolesList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileRolesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileRolesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the inflated root itself rather than
    // parent; a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_profile_roles, parent, false);
    // Attaching is done by hand afterwards; attachToParent true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileRolesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that failed, so the
    // code after the block knows which view was absent.
    missingId: {
      id = R.id.progress_bar;
      // findChildViewById searches below rootView, so the root's own id is never matched here.
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.roles_list;
      RecyclerView rolesList = ViewBindings.findChildViewById(rootView, id);
      if (rolesList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityProfileRolesBinding((FrameLayout) rootView, progressBar, refresh,
          rolesList, toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
