/*
 * Binds the fragment_contacts_list layout, whose FrameLayout root holds a ListView, an empty-state
 * image, a SwipeStateRefreshLayout and an included block. The included block is exposed as its own
 * binding object rather than as a raw view. inflate delegates to bind, which looks children up in
 * order and builds the holder once all are present. A missing child stops the walk and is reported
 * by its resource name.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

public final class FragmentContactsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView companyContactsList;

  /**
   * A nested binding for the included view, so callers reach that block's children through this
   * field and its root through its getRoot.
   */
  @NonNull
  public final ViewContactsListNoPermissionsBinding favoritesContactsNoPermissionsView;

  @NonNull
  public final ImageView favoritesEmptyView;

  @NonNull
  public final SwipeStateRefreshLayout refresh;

  private FragmentContactsListBinding(@NonNull FrameLayout rootView,
      @NonNull ListView companyContactsList,
      @NonNull ViewContactsListNoPermissionsBinding favoritesContactsNoPermissionsView,
      @NonNull ImageView favoritesEmptyView, @NonNull SwipeStateRefreshLayout refresh) {
    this.rootView = rootView;
    this.companyContactsList = companyContactsList;
    this.favoritesContactsNoPermissionsView = favoritesContactsNoPermissionsView;
    this.favoritesEmptyView = favoritesEmptyView;
    this.refresh = refresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attachment happens only through addView, which needs parent
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_contacts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // id is updated before every lookup, so after a break it names the first missing view in
      // this order.
      id = R.id.company_contacts_list;
      ListView companyContactsList = ViewBindings.findChildViewById(rootView, id);
      if (companyContactsList == null) {
        break missingId;
      }

      id = R.id.favorites_contacts_no_permissions_view;
      View favoritesContactsNoPermissionsView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesContactsNoPermissionsView == null) {
        break missingId;
      }
      // The included view is wrapped right after it is found and before favorites_empty_view is
      // checked, so this nested bind runs even if a later lookup then fails.
      ViewContactsListNoPermissionsBinding binding_favoritesContactsNoPermissionsView = ViewContactsListNoPermissionsBinding.bind(favoritesContactsNoPermissionsView);

      id = R.id.favorites_empty_view;
      ImageView favoritesEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesEmptyView == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeStateRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException at this cast.
      return new FragmentContactsListBinding((FrameLayout) rootView, companyContactsList,
          binding_favoritesContactsNoPermissionsView, favoritesEmptyView, refresh);
    }
    // Turns the ID left by the break into its qualified name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
