/*
 * Binds the views of the layout_message_text_item layout to typed, final fields. The inflate
 * overloads create the view tree and pass its root to bind. bind looks up nine required children
 * in a fixed order and wraps the footer view in a LayoutMessageStateBarBinding. The fields and
 * lookup order match the emoji binding; only the layout resource inflated differs. Any missing
 * child makes bind throw a NullPointerException naming that id.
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

public final class LayoutMessageTextItemBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; bind stores the view it was given here after casting it
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView contactImage;

  /**
   * Stores a nested binding made from the footer view, so its inner views are reached through this
   * object.
   */
  @NonNull
  public final LayoutMessageStateBarBinding footer;

  @NonNull
  public final LinearLayout messageBubble;

  @NonNull
  public final LinearLayout messageBubbleContainer;

  @NonNull
  public final TextView messageFrom;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final ImageView senderContactImage;

  private LayoutMessageTextItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView contactImage, @NonNull LayoutMessageStateBarBinding footer,
      @NonNull LinearLayout messageBubble, @NonNull LinearLayout messageBubbleContainer,
      @NonNull TextView messageFrom, @NonNull TextView messageText, @NonNull TextView messageTime,
      @NonNull ImageView selectedIcon, @NonNull ImageView senderContactImage) {
    this.rootView = rootView;
    this.contactImage = contactImage;
    this.footer = footer;
    this.messageBubble = messageBubble;
    this.messageBubbleContainer = messageBubbleContainer;
    this.messageFrom = messageFrom;
    this.messageText = messageText;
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
  public static LayoutMessageTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching returns a detached root that the caller must add to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a parent, when present, only provides layout parameters, and
    // attaching is done explicitly afterwards.
    View root = inflater.inflate(R.layout.layout_message_text_item, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent fails on this call, so a parent must be supplied
      // when attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageTextItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // The label lets each failed lookup jump straight to the error path with id still set; a
    // missing message_from, for instance, leaves id as R.id.message_from.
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
      // The footer becomes a LayoutMessageStateBarBinding before the remaining children are
      // checked.
      LayoutMessageStateBarBinding footerBinding = LayoutMessageStateBarBinding.bind(footer);

      id = R.id.message_bubble;
      LinearLayout messageBubble = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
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

      // Built only when all nine lookups return views; the root cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new LayoutMessageTextItemBinding((ConstraintLayout) rootView, contactImage,
          footerBinding, messageBubble, messageBubbleContainer, messageFrom, messageText,
          messageTime, selectedIcon, senderContactImage);
    }
    // getResourceName turns the numeric id into a package:id/entry name, so the exception text
    // identifies which required child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
