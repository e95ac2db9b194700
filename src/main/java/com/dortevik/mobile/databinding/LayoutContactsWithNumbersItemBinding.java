/*
 * Binds the contacts-with-numbers row, exposing its icon, name, number and presence views as final
 * fields. Inflation goes through bind, and bind either returns a complete holder or throws. The
 * four children are searched in a fixed order. The first one not found stops the search, and its
 * resource name goes into the exception. The root is kept as a LinearLayout for getRoot.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class LayoutContactsWithNumbersItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactNumber;

  @NonNull
  public final UserPresenceView mattermostUserPresence;

  /**
   * Private; bind is the sole caller and has already checked each view against null.
   */
  private LayoutContactsWithNumbersItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView contactIcon, @NonNull TextView contactName,
      @NonNull TextView contactNumber, @NonNull UserPresenceView mattermostUserPresence) {
    this.rootView = rootView;
    this.contactIcon = contactIcon;
    this.contactName = contactName;
    this.contactNumber = contactNumber;
    this.mattermostUserPresence = mattermostUserPresence;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactsWithNumbersItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: the root has no parent layout params and is not in any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactsWithNumbersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; the parent only shapes layout params here.
    View root = inflater.inflate(R.layout.layout_contacts_with_numbers_item, parent, false);
    // Needs a non-null parent when true, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactsWithNumbersItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the exception can name it.
    int id;
    // The break carries out whichever id was assigned last. For example, if contact_number is the
    // first missing view, the exception names it and mattermost_user_presence is not checked.
    missingId: {
      id = R.id.contact_icon;
      ImageView contactIcon = ViewBindings.findChildViewById(rootView, id);
      if (contactIcon == null) {
        break missingId;
      }

      id = R.id.contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contact_number;
      TextView contactNumber = ViewBindings.findChildViewById(rootView, id);
      if (contactNumber == null) {
        break missingId;
      }

      id = R.id.mattermost_user_presence;
      UserPresenceView mattermostUserPresence = ViewBindings.findChildViewById(rootView, id);
      if (mattermostUserPresence == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed; another root type
      // throws ClassCastException here.
      return new LayoutContactsWithNumbersItemBinding((LinearLayout) rootView, contactIcon,
          contactName, contactNumber, mattermostUserPresence);
    }
    // Resolves the id to its resource name only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
