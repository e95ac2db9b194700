/*
 * Holds typed references to the company-contact row's views: an image, a name, a labels container,
 * an extension number and a presence indicator. Callers either inflate the layout or pass an
 * existing root to bind. bind checks the five children in a fixed order and only then builds the
 * holder. If a child is missing, it throws with that child's resource name. The relativeLayout
 * field is the ConstraintLayout root itself, not a separate child.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class LayoutCompanyContactItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView companyContactImage;

  @NonNull
  public final TextView companyContactName;

  @NonNull
  public final LinearLayout companyLabels;

  @NonNull
  public final TextView extensionNumber;

  @NonNull
  public final UserPresenceView mattermostUserPresence;

  /**
   * Despite its name, this is the ConstraintLayout root, the same object that getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  /**
   * Private, so the only way in is through bind after every child lookup has succeeded.
   */
  private LayoutCompanyContactItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView companyContactImage, @NonNull TextView companyContactName,
      @NonNull LinearLayout companyLabels, @NonNull TextView extensionNumber,
      @NonNull UserPresenceView mattermostUserPresence, @NonNull ConstraintLayout relativeLayout) {
    this.rootView = rootView;
    this.companyContactImage = companyContactImage;
    this.companyContactName = companyContactName;
    this.companyLabels = companyLabels;
    this.extensionNumber = extensionNumber;
    this.mattermostUserPresence = mattermostUserPresence;
    this.relativeLayout = relativeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCompanyContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCompanyContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is decided by the flag below.
    View root = inflater.inflate(R.layout.layout_company_contact_item, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must supply a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCompanyContactItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the exception can name it.
    int id;
    // id is overwritten before each lookup, so when the block is left by break, it names the view
    // that was not found. Views later in the sequence are never searched.
    missingId: {
      id = R.id.company_contact_image;
      ImageView companyContactImage = ViewBindings.findChildViewById(rootView, id);
      if (companyContactImage == null) {
        break missingId;
      }

      id = R.id.company_contact_name;
      TextView companyContactName = ViewBindings.findChildViewById(rootView, id);
      if (companyContactName == null) {
        break missingId;
      }

      id = R.id.company_labels;
      LinearLayout companyLabels = ViewBindings.findChildViewById(rootView, id);
      if (companyLabels == null) {
        break missingId;
      }

      id = R.id.extension_number;
      TextView extensionNumber = ViewBindings.findChildViewById(rootView, id);
      if (extensionNumber == null) {
        break missingId;
      }

      id = R.id.mattermost_user_presence;
      UserPresenceView mattermostUserPresence = ViewBindings.findChildViewById(rootView, id);
      if (mattermostUserPresence == null) {
        break missingId;
      }

      // Reuses the root under the relativeLayout name; a root of another type throws
      // ClassCastException here, after the five lookups have passed.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      return new LayoutCompanyContactItemBinding((ConstraintLayout) rootView, companyContactImage,
          companyContactName, companyLabels, extensionNumber, mattermostUserPresence,
          relativeLayout);
    }
    // The id is converted to its resource name only on failure, so successful binds never touch
    // the Resources lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
