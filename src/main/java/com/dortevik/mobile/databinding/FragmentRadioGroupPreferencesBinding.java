/*
 * Binds the layout of a one-of-many setting: a single RecyclerView under a FrameLayout root.
 * inflate creates the view and passes it to bind, which either returns a binding holding the
 * RecyclerView or throws with the missing id's resource name.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * The list of choices of a one-of-many setting (caller ID, pick-up time).
 */
public final class FragmentRadioGroupPreferencesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Private, so a binding always comes from bind with its RecyclerView already found.
   */
  private FragmentRadioGroupPreferencesBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioGroupPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioGroupPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, then adds the view itself when asked; parent must be non-null in
    // that case.
    View root = inflater.inflate(R.layout.fragment_radio_group_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioGroupPreferencesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The only lookup, so any missing-view failure here always names recycler; the search covers
      // only rootView's subtree.
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root of the layout is not a FrameLayout.
      return new FragmentRadioGroupPreferencesBinding((FrameLayout) rootView, recycler);
    }
    // id can only be R.id.recycler at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
