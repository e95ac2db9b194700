/*
 * Binds the views of the layout_message_file_item layout to typed, final fields for callers to use
 * directly. The inflate overloads create the view tree and pass its root to bind. bind resolves
 * eleven required children in a fixed order, including a nested ConstraintLayout, a
 * ShapeableImageView, and a footer that becomes a LayoutMessageStateBarBinding. The first missing
 * id stops the search and is reported in a NullPointerException, so an instance exists only when
 * every child was found.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.dortevik.mobile.R;

public final class LayoutMessageFileItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final ShapeableImageView fileIcon;

  /**
   * A ConstraintLayout found below the root; it is a separate view from rootView even though both
   * have the same class.
   */
  @NonNull
  public final ConstraintLayout fileItem;

  @NonNull
  public final TextView fileMimetype;

  @NonNull
  public final TextView fileSize;

  /**
   * Holds a nested binding rather than a view, so the footer's own children are reached through
   * this object.
   */
  @NonNull
  public final LayoutMessageStateBarBinding footer;

  @NonNull
  public final LinearLayout messageBubbleContainer;

  @NonNull
  public final TextView messageFrom;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final ImageView senderContactImage;

  private LayoutMessageFileItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView contactImage, @NonNull ShapeableImageView fileIcon,
      @NonNull ConstraintLayout fileItem, @NonNull TextView fileMimetype,
      @NonNull TextView fileSize, @NonNull LayoutMessageStateBarBinding footer,
      @NonNull LinearLayout messageBubbleContainer, @NonNull TextView messageFrom,
      @NonNull TextView messageTime, @NonNull ImageView selectedIcon,
      @NonNull ImageView senderContactImage) {
    this.rootView = rootView;
    this.contactImage = contactImage;
    this.fileIcon = fileIcon;
    this.fileItem = fileItem;
    this.fileMimetype = fileMimetype;
    this.fileSize = fileSize;
    this.footer = footer;
    this.messageBubbleContainer = messageBubbleContainer;
    this.messageFrom = messageFrom;
    this.messageTime = messageTime;
    this.selectedIcon = selectedIcon;
    this.senderContactImage = senderContactImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller places getRoot into a container
    // afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; the parent, if given, only supplies layout
    // parameters, and addView below does the attaching.
    View root = inflater.inflate(R.layout.layout_message_file_item, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails at addView, so attaching needs a
      // real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageFileItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // Ids are checked in a fixed order, so when several are absent only the first is reported;
    // with both file_size and message_time missing, the error names file_size.
    missingId: {
      id = R.id.contact_image;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.file_icon;
      // The generic lookup is cast to ShapeableImageView on assignment, so a file_icon of a
      // plainer image class throws ClassCastException here.
      ShapeableImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_item;
      ConstraintLayout fileItem = ViewBindings.findChildViewById(rootView, id);
      if (fileItem == null) {
        break missingId;
      }

      id = R.id.file_mimetype;
      TextView fileMimetype = ViewBindings.findChildViewById(rootView, id);
      if (fileMimetype == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer view is found as a plain View and converted with
      // LayoutMessageStateBarBinding.bind before the remaining lookups run.
      LayoutMessageStateBarBinding footerBinding = LayoutMessageStateBarBinding.bind(footer);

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

      return new LayoutMessageFileItemBinding((ConstraintLayout) rootView, contactImage, fileIcon,
          fileItem, fileMimetype, fileSize, footerBinding, messageBubbleContainer, messageFrom,
          messageTime, selectedIcon, senderContactImage);
    }
    // getResourceName gives a full name of the form package:id/entry, so the message identifies
    // the missing id by name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
