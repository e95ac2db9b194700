/*
 * Ties the views of one inflated fragment_contact tree to typed fields. inflate builds the tree
 * and passes its root to bind. bind finds each required child by id and hands the included
 * no-permissions view to that layout's own bind. It then returns the binding, or throws naming the
 * first id it could not find. The fields are final and set once, so a binding always matches the
 * tree it was built from.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of fragment_contact, the list of the phone's own contacts with its empty note
 * and its request for the contacts permission.
 */
public final class FragmentContactBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView personalContactsEmpty;

  @NonNull
  public final ListView personalContactsListView;

  /**
   * This is a binding of the included layout, not a view. Its root is reached through getRoot.
   */
  @NonNull
  public final ViewContactsListNoPermissionsBinding personalContactsNoPermissionsView;

  private FragmentContactBinding(@NonNull FrameLayout rootView,
      @NonNull TextView personalContactsEmpty, @NonNull ListView personalContactsListView,
      @NonNull ViewContactsListNoPermissionsBinding personalContactsNoPermissionsView) {
    this.rootView = rootView;
    this.personalContactsEmpty = personalContactsEmpty;
    this.personalContactsListView = personalContactsListView;
    this.personalContactsNoPermissionsView = personalContactsNoPermissionsView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater with attachToRoot false, so the root gets layout params
   * suited to that parent but stays detached. It is added by hand only when attachToParent is
   * true, and that case needs a non-null parent.
   */
  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Checks run in field order, so when several views are absent the message names the earliest
    // one: with both personal_contacts_empty and the list view gone, it reports
    // personal_contacts_empty.
    missingId: {
      id = R.id.personal_contacts_empty;
      TextView personalContactsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (personalContactsEmpty == null) {
        break missingId;
      }

      id = R.id.personal_contacts_list_view;
      ListView personalContactsListView = ViewBindings.findChildViewById(rootView, id);
      if (personalContactsListView == null) {
        break missingId;
      }

      id = R.id.personal_contacts_no_permissions_view;
      // The include's id marks the included layout's root, and that root is the view the included
      // binding's bind receives.
      View personalContactsNoPermissionsView = ViewBindings.findChildViewById(rootView, id);
      if (personalContactsNoPermissionsView == null) {
        break missingId;
      }
      ViewContactsListNoPermissionsBinding binding_personalContactsNoPermissionsView = ViewContactsListNoPermissionsBinding.bind(personalContactsNoPermissionsView);

      // The root is cast, not looked up, so a layout whose root is not a FrameLayout fails here
      // with a ClassCastException instead of the missing-view error.
      return new FragmentContactBinding((FrameLayout) rootView, personalContactsEmpty,
          personalContactsListView, binding_personalContactsNoPermissionsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
