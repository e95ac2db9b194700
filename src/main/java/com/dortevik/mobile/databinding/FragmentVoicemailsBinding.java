/*
 * Turns the fragment_voicemails layout into typed references to its root frame, its refresh
 * layout, its list and its empty-state text. inflate builds the layout and then runs bind, or a
 * caller can run bind on a view it already has. bind is the only path to the private constructor,
 * so every instance has all three fields set. A layout that lacks any of the three ids fails at
 * bind with a NullPointerException that names the resource, rather than giving a half-filled
 * binding.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * A list of voicemails that can be pulled to refresh, with a note when there are none.
 */
public final class FragmentVoicemailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView empty;

  /**
   * Private, so only bind can build one, and only after it has found all three views.
   */
  private FragmentVoicemailsBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout refresh, @NonNull RecyclerView recycler, @NonNull TextView empty) {
    this.rootView = rootView;
    this.refresh = refresh;
    this.recycler = recycler;
    this.empty = empty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoicemailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to be applied against, and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoicemailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when a parent is given; the parent only supplies layout
    // params. Attaching is done by the addView below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_voicemails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoicemailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.refresh;
      // findChildViewById searches only the views below rootView, so an id set on the root itself
      // is not matched.
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentVoicemailsBinding((FrameLayout) rootView, refresh, recycler, empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
