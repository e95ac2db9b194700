/*
 * Wraps the inflated no-permission contacts layout: the LinearLayout root, a request permissions
 * button and an explanatory text. Both inflate overloads end in bind. Bind takes the root as the
 * contactsNoPermissions field without any lookup, then finds the two children by id and throws
 * with the first missing id. The same view object is stored in rootView and contactsNoPermissions,
 * so getRoot and that field are interchangeable.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

/**
 * Holds the views of view_contacts_list_no_permissions. contactsNoPermissions and the root are the
 * same LinearLayout; an include that gives the layout another id still binds, since the root is
 * cast and not looked up.
 */
public final class ViewContactsListNoPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contactsNoPermissions;

  @NonNull
  public final MaterialButton contactsNoPermissionsRequestPermissionsButton;

  @NonNull
  public final TextView contactsNoPermissionsText;

  private ViewContactsListNoPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contactsNoPermissions,
      @NonNull MaterialButton contactsNoPermissionsRequestPermissionsButton,
      @NonNull TextView contactsNoPermissionsText) {
    this.rootView = rootView;
    this.contactsNoPermissions = contactsNoPermissions;
    this.contactsNoPermissionsRequestPermissionsButton = contactsNoPermissionsRequestPermissionsButton;
    this.contactsNoPermissionsText = contactsNoPermissionsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContactsListNoPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContactsListNoPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; the root is added below, so attachToParent true needs a
    // non-null parent, and the binding's root stays this LinearLayout.
    View root = inflater.inflate(R.layout.view_contacts_list_no_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContactsListNoPermissionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The root is this field's view, so it is cast instead of looked up.
      LinearLayout contactsNoPermissions = (LinearLayout) rootView;

      // The root is cast before any lookup, so a non-LinearLayout root throws ClassCastException
      // ahead of any missing-id check.
      id = R.id.contacts_no_permissions_request_permissions_button;
      // Must be a MaterialButton; another view type under this id throws ClassCastException on
      // assignment.
      MaterialButton contactsNoPermissionsRequestPermissionsButton = ViewBindings.findChildViewById(rootView, id);
      if (contactsNoPermissionsRequestPermissionsButton == null) {
        break missingId;
      }

      id = R.id.contacts_no_permissions_text;
      TextView contactsNoPermissionsText = ViewBindings.findChildViewById(rootView, id);
      if (contactsNoPermissionsText == null) {
        break missingId;
      }

      // rootView and contactsNoPermissions receive the same view object here.
      return new ViewContactsListNoPermissionsBinding((LinearLayout) rootView,
          contactsNoPermissions, contactsNoPermissionsRequestPermissionsButton,
          contactsNoPermissionsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
