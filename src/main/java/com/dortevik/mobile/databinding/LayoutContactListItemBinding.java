/*
 * Gives a contact-list row typed access to six child views: name, image, extension, the in-call
 * icon and text, and a presence view. inflate builds the row and delegates to bind, or bind can be
 * called on a root inflated elsewhere. bind searches for each child in order, stops at the first
 * one missing, and reports it by resource name. Otherwise it builds the holder. The root must be a
 * ConstraintLayout for the final cast to succeed.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class LayoutContactListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView companyContactName;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final TextView extensionNumber;

  @NonNull
  public final ImageView inCallPresenceIcon;

  @NonNull
  public final TextView inCallPresenceText;

  @NonNull
  public final UserPresenceView mattermostUserPresence;

  /**
   * Reached only from bind, so every field is non-null once an instance exists.
   */
  private LayoutContactListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView companyContactName, @NonNull ImageView contactImage,
      @NonNull TextView extensionNumber, @NonNull ImageView inCallPresenceIcon,
      @NonNull TextView inCallPresenceText, @NonNull UserPresenceView mattermostUserPresence) {
    this.rootView = rootView;
    this.companyContactName = companyContactName;
    this.contactImage = contactImage;
    this.extensionNumber = extensionNumber;
    this.inCallPresenceIcon = inCallPresenceIcon;
    this.inCallPresenceText = inCallPresenceText;
    this.mattermostUserPresence = mattermostUserPresence;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload gives no parent and no attach, which leaves the root free for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false applies the container's layout params without adding the view. The
    // conditional below performs the add when asked.
    View root = inflater.inflate(R.layout.layout_contact_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactListItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the exception can name it.
    int id;
    // Lookups run in field order. The first null stops the block with id still set to that view,
    // so only one missing view is reported per call.
    missingId: {
      id = R.id.company_contact_name;
      TextView companyContactName = ViewBindings.findChildViewById(rootView, id);
      if (companyContactName == null) {
        break missingId;
      }

      id = R.id.contact_image;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.extension_number;
      TextView extensionNumber = ViewBindings.findChildViewById(rootView, id);
      if (extensionNumber == null) {
        break missingId;
      }

      id = R.id.in_call_presence_icon;
      ImageView inCallPresenceIcon = ViewBindings.findChildViewById(rootView, id);
      if (inCallPresenceIcon == null) {
        break missingId;
      }

      id = R.id.in_call_presence_text;
      TextView inCallPresenceText = ViewBindings.findChildViewById(rootView, id);
      if (inCallPresenceText == null) {
        break missingId;
      }

      id = R.id.mattermost_user_presence;
      UserPresenceView mattermostUserPresence = ViewBindings.findChildViewById(rootView, id);
      if (mattermostUserPresence == null) {
        break missingId;
      }

      // The root is cast only after all six children are found, so a missing child is reported
      // before any wrong root type.
      return new LayoutContactListItemBinding((ConstraintLayout) rootView, companyContactName,
          contactImage, extensionNumber, inCallPresenceIcon, inCallPresenceText,
          mattermostUserPresence);
    }
    // Turns the failing id into a readable resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
