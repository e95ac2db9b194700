/*
 * Wraps the fax-list layout in typed fields. Either inflate overload inflates the layout,
 * optionally attaches it and calls bind, which resolves the RecyclerView and then the empty-state
 * TextView under a FrameLayout root. bind can also be called on a view that is already inflated,
 * and it returns a binding only when both ids resolve.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * The faxes of one tab of the faxes screen, with a note when there are none.
 */
public final class FragmentFaxListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView empty;

  private FragmentFaxListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recycler, @NonNull TextView empty) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.empty = empty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaxListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaxListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added by hand, so bind sees the same view whether
    // or not it is attached.
    View root = inflater.inflate(R.layout.fragment_fax_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaxListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The generic recycler id is resolved only inside rootView's subtree, so a recycler view
      // elsewhere on screen is not picked up.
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

      // The cast requires the layout's root to be a FrameLayout.
      return new FragmentFaxListBinding((FrameLayout) rootView, recycler, empty);
    }
    // For example, when the recycler is found but the empty text is not, id is still R.id.empty
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
