/*
 * Binds the three buttons of the attach-media sheet under a LinearLayout root. Either inflate
 * overload passes the inflated root to bind, which requires every button to be present. The first
 * button it cannot find stops binding with a NullPointerException that names that button's id.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

/**
 * Holds the views of bottom_sheet_attach_media, the ways to attach media to a message.
 */
public final class BottomSheetAttachMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addFromGallery;

  @NonNull
  public final MaterialButton takePhoto;

  @NonNull
  public final MaterialButton takeVideo;

  private BottomSheetAttachMediaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addFromGallery, @NonNull MaterialButton takePhoto,
      @NonNull MaterialButton takeVideo) {
    this.rootView = rootView;
    this.addFromGallery = addFromGallery;
    this.takePhoto = takePhoto;
    this.takeVideo = takeVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAttachMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated standalone; a container that adds it later supplies its
    // layout params then.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAttachMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the sheet's own root, which bind needs, even when a
    // parent is given.
    View root = inflater.inflate(R.layout.bottom_sheet_attach_media, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAttachMediaBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Lookup order is add_from_gallery, take_photo, take_video; if several are absent only the
    // first in this order is reported.
    missingId: {
      id = R.id.add_from_gallery;
      MaterialButton addFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (addFromGallery == null) {
        break missingId;
      }

      id = R.id.take_photo;
      MaterialButton takePhoto = ViewBindings.findChildViewById(rootView, id);
      if (takePhoto == null) {
        break missingId;
      }

      id = R.id.take_video;
      MaterialButton takeVideo = ViewBindings.findChildViewById(rootView, id);
      if (takeVideo == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new BottomSheetAttachMediaBinding((LinearLayout) rootView, addFromGallery, takePhoto,
          takeVideo);
    }
    // id here is the one that failed, because each break happens right after its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
