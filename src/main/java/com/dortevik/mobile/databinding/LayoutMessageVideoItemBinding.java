/*
 * Binds the views of the layout_message_video_item layout to typed, final fields. The inflate
 * overloads build the view tree and pass its root to bind. bind resolves twelve required children
 * in a fixed order. These include a MaterialProgressBar, a ThumbnailImageView and a play button
 * ImageView, and the footer is wrapped in a LayoutMessageStateBarBinding. The first child not
 * found stops the search with a NullPointerException naming its id, so an instance exists only
 * when every view is present.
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
import com.dortevik.mobile.ui.MaterialProgressBar;
import com.dortevik.mobile.ui.views.ThumbnailImageView;

public final class LayoutMessageVideoItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final LayoutMessageStateBarBinding footer;

  @NonNull
  public final MaterialProgressBar loadingBar;

  /**
   * A ConstraintLayout here, whereas the text and emoji bindings type message_bubble as
   * LinearLayout.
   */
  @NonNull
  public final ConstraintLayout messageBubble;

  @NonNull
  public final LinearLayout messageBubbleContainer;

  @NonNull
  public final TextView messageFrom;

  @NonNull
  public final ThumbnailImageView messageMedia;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final ImageView senderContactImage;

  /**
   * The only field this binding has beyond the image binding's set; it is checked last in bind.
   */
  @NonNull
  public final ImageView videoPlayButton;

  private LayoutMessageVideoItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView contactImage, @NonNull LayoutMessageStateBarBinding footer,
      @NonNull MaterialProgressBar loadingBar, @NonNull ConstraintLayout messageBubble,
      @NonNull LinearLayout messageBubbleContainer, @NonNull TextView messageFrom,
      @NonNull ThumbnailImageView messageMedia, @NonNull TextView messageTime,
      @NonNull ImageView selectedIcon, @NonNull ImageView senderContactImage,
      @NonNull ImageView videoPlayButton) {
    this.rootView = rootView;
    this.contactImage = contactImage;
    this.footer = footer;
    this.loadingBar = loadingBar;
    this.messageBubble = messageBubble;
    this.messageBubbleContainer = messageBubbleContainer;
    this.messageFrom = messageFrom;
    this.messageMedia = messageMedia;
    this.messageTime = messageTime;
    this.selectedIcon = selectedIcon;
    this.senderContactImage = senderContactImage;
    this.videoPlayButton = videoPlayButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller adds getRoot to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the parent, if non-null, only supplies the root's
    // layout parameters.
    View root = inflater.inflate(R.layout.layout_message_video_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageVideoItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // id is kept outside the labelled block so that after break it still names the failed lookup;
    // if only video_play_button is missing, every earlier lookup runs first and id ends as
    // R.id.video_play_button.
    missingId: {
      id = R.id.contact_image;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer view is found as a plain View and converted into a LayoutMessageStateBarBinding
      // before the remaining lookups continue.
      LayoutMessageStateBarBinding footerBinding = LayoutMessageStateBarBinding.bind(footer);

      id = R.id.loading_bar;
      MaterialProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.message_bubble;
      ConstraintLayout messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      id = R.id.message_bubble_container;
      LinearLayout messageBubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageBubbleContainer == null) {
        break missingId;
      }

      id = R.id.message_from;
      TextView messageFrom = ViewBindings.findChildViewById(rootView, id);
      if (messageFrom == null) {
        break missingId;
      }

      id = R.id.message_media;
      // The generic lookup is cast to ThumbnailImageView on assignment, so a message_media of
      // another class throws ClassCastException instead of reaching the error path.
      ThumbnailImageView messageMedia = ViewBindings.findChildViewById(rootView, id);
      if (messageMedia == null) {
        break missingId;
      }

      id = R.id.message_time;
      TextView messageTime = ViewBindings.findChildViewById(rootView, id);
      if (messageTime == null) {
        break missingId;
      }

      id = R.id.selected_icon;
      ImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      id = R.id.sender_contact_image;
      ImageView senderContactImage = ViewBindings.findChildViewById(rootView, id);
      if (senderContactImage == null) {
        break missingId;
      }

      id = R.id.video_play_button;
      ImageView videoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayButton == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the root cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new LayoutMessageVideoItemBinding((ConstraintLayout) rootView, contactImage,
          footerBinding, loadingBar, messageBubble, messageBubbleContainer, messageFrom,
          messageMedia, messageTime, selectedIcon, senderContactImage, videoPlayButton);
    }
    // The numeric id is turned into its package:id/entry resource name only on this failure path,
    // so the message shows which required view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
