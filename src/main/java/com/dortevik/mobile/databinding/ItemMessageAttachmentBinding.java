/*
 * Binds the item_message_attachment layout, a FrameLayout root with eight children: a background,
 * two image views, two text views, a play button image, a CancelableProgressView and a remove
 * image. inflate creates the layout and passes it to bind. bind looks the children up in field
 * order and returns a binding only if all eight are present; otherwise it throws a
 * NullPointerException naming the first missing id. Every field is final and non-null once built.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.messaging.multimedia.attachment.CancelableProgressView;

/**
 * Holds the views of item_message_attachment, one attachment of the message being composed.
 */
public final class ItemMessageAttachmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so the layout may use any view class under the background id without
   * breaking the lookup.
   */
  @NonNull
  public final View background;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView mimetypeHeader;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView videoPlayButton;

  @NonNull
  public final CancelableProgressView progressBar;

  @NonNull
  public final ImageView remove;

  /**
   * Private; reached only from bind, with all eight lookups already done.
   */
  private ItemMessageAttachmentBinding(@NonNull FrameLayout rootView, @NonNull View background, @NonNull ImageView thumbnail, @NonNull ImageView fileIcon, @NonNull TextView mimetypeHeader, @NonNull TextView descriptionText, @NonNull ImageView videoPlayButton, @NonNull CancelableProgressView progressBar, @NonNull ImageView remove) {
    this.rootView = rootView;
    this.background = background;
    this.thumbnail = thumbnail;
    this.fileIcon = fileIcon;
    this.mimetypeHeader = mimetypeHeader;
    this.descriptionText = descriptionText;
    this.videoPlayButton = videoPlayButton;
    this.progressBar = progressBar;
    this.remove = remove;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the parent only supplies layout
    // params. attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_message_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageAttachmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.background;
      // The lookups run in field order. If both thumbnail and remove are absent, the error names
      // thumbnail, since it is checked first.
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.mimetype_header;
      TextView mimetypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (mimetypeHeader == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.video_play_button;
      ImageView videoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // The generic lookup casts to CancelableProgressView at this assignment, so a view of
      // another class under progress_bar throws ClassCastException before the null check.
      CancelableProgressView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.remove;
      ImageView remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new ItemMessageAttachmentBinding((FrameLayout) rootView, background, thumbnail, fileIcon, mimetypeHeader, descriptionText, videoPlayButton, progressBar, remove);
    }
    // id still holds the last id tried, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
