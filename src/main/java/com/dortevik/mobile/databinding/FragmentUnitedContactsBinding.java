/*
 * Binds the contacts screen layout: a nested binding for the included contacts pager, a floating
 * action button, and the root CoordinatorLayout itself. bind resolves the included view first and
 * wraps it with LayoutContactsViewpagerBinding.bind. It then finds the button, throwing with the
 * ID of the first view not found.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.mobile.R;

public final class FragmentUnitedContactsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LayoutContactsViewpagerBinding contacts;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final CoordinatorLayout mainContent;

  private FragmentUnitedContactsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LayoutContactsViewpagerBinding contacts, @NonNull FloatingActionButton fab,
      @NonNull CoordinatorLayout mainContent) {
    this.rootView = rootView;
    this.contacts = contacts;
    this.fab = fab;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnitedContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnitedContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand only when requested, so the returned
    // binding always wraps the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_united_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnitedContactsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contacts;
      View contacts = ViewBindings.findChildViewById(rootView, id);
      if (contacts == null) {
        break missingId;
      }
      // The included view is bound by its own binding class, which can throw for its own missing
      // views before fab is checked.
      LayoutContactsViewpagerBinding binding_contacts = LayoutContactsViewpagerBinding.bind(contacts);

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // mainContent is the root view itself, so it comes from casting rootView rather than from a
      // child lookup; mainContent and getRoot() therefore return the same object.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      return new FragmentUnitedContactsBinding((CoordinatorLayout) rootView, binding_contacts, fab,
          mainContent);
    }
    // id holds either R.id.contacts or R.id.fab, whichever lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
