/*
 * Binds the fragment_shared_contacts layout: a FrameLayout root holding a swipe-refresh container,
 * a contacts RecyclerView, and an empty-state group with a button. inflate creates the view tree
 * and bind resolves each child by ID into the typed fields. bind throws a NullPointerException
 * naming the first ID it cannot find.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

@SuppressWarnings("all")
public final class FragmentSharedContactsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyPlaceholder;

  @NonNull
  public final MaterialButton howToAddButton;

  @NonNull
  public final SwipeStateRefreshLayout refresh;

  @NonNull
  public final RecyclerView sharedContactsList;

  private FragmentSharedContactsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyPlaceholder, @NonNull MaterialButton howToAddButton,
      @NonNull SwipeStateRefreshLayout refresh, @NonNull RecyclerView sharedContactsList) {
    this.rootView = rootView;
    this.emptyPlaceholder = emptyPlaceholder;
    this.howToAddButton = howToAddButton;
    this.refresh = refresh;
    this.sharedContactsList = sharedContactsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSharedContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSharedContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches to parent only after inflation, so a null parent combined with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_shared_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSharedContactsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Checks run in the order empty_placeholder, how_to_add_button, refresh, shared_contacts_list.
    // If only refresh is missing, the first two succeed and the thrown message names refresh.
    missingId: {
      id = R.id.empty_placeholder;
      LinearLayout emptyPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (emptyPlaceholder == null) {
        break missingId;
      }

      id = R.id.how_to_add_button;
      MaterialButton howToAddButton = ViewBindings.findChildViewById(rootView, id);
      if (howToAddButton == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeStateRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.shared_contacts_list;
      RecyclerView sharedContactsList = ViewBindings.findChildViewById(rootView, id);
      if (sharedContactsList == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if rootView is not a FrameLayout, even when every
      // child was found.
      return new FragmentSharedContactsBinding((FrameLayout) rootView, emptyPlaceholder,
          howToAddButton, refresh, sharedContactsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
