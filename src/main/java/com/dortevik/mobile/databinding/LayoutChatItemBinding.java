/*
 * Wraps the chat-item layout so callers reach its ten child views through typed final fields
 * instead of repeated id lookups. Both inflate overloads end in bind, and bind can also be given a
 * root that was already inflated elsewhere. bind resolves every required child before it calls the
 * private constructor, so no instance exists with a missing view. The first absent id becomes an
 * exception that names that resource. rootView_ and rootView end up holding the same LinearLayout,
 * which is the root.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class LayoutChatItemBinding implements ViewBinding {
  /**
   * Backs getRoot(); bind passes the same cast root here and to the public rootView field, so the
   * two fields are one object.
   */
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final LinearLayout messageBubble;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final ImageView messageErrorButton;

  @NonNull
  public final TextView messageFrom;

  @NonNull
  public final ImageView messageMedia;

  @NonNull
  public final TextView messageState;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  /**
   * This is not a child lookup: bind fills it with the root view itself, so it is interchangeable
   * with getRoot().
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView videoPlayButton;

  /**
   * Private, so instances come only from bind, which has already checked that each view argument
   * is non-null.
   */
  private LayoutChatItemBinding(@NonNull LinearLayout rootView_, @NonNull ImageView contactImage,
      @NonNull LinearLayout messageBubble, @NonNull RelativeLayout messageContainer,
      @NonNull ImageView messageErrorButton, @NonNull TextView messageFrom,
      @NonNull ImageView messageMedia, @NonNull TextView messageState,
      @NonNull TextView messageText, @NonNull TextView messageTime,
      @NonNull LinearLayout rootView, @NonNull ImageView videoPlayButton) {
    this.rootView_ = rootView_;
    this.contactImage = contactImage;
    this.messageBubble = messageBubble;
    this.messageContainer = messageContainer;
    this.messageErrorButton = messageErrorButton;
    this.messageFrom = messageFrom;
    this.messageMedia = messageMedia;
    this.messageState = messageState;
    this.messageText = messageText;
    this.messageTime = messageTime;
    this.rootView = rootView;
    this.videoPlayButton = videoPlayButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static LayoutChatItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here; the parent is still passed so its layout params apply
    // to the root, and any attaching is done explicitly below.
    View root = inflater.inflate(R.layout.layout_chat_item, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the exception can name it.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first missing
    // view in this fixed order. For example, if both message_text and message_time are absent,
    // message_text is reported.
    missingId: {
      id = R.id.contact_image;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.message_bubble;
      LinearLayout messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      id = R.id.message_container;
      RelativeLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.message_error_button;
      ImageView messageErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (messageErrorButton == null) {
        break missingId;
      }

      id = R.id.message_from;
      TextView messageFrom = ViewBindings.findChildViewById(rootView, id);
      if (messageFrom == null) {
        break missingId;
      }

      id = R.id.message_media;
      ImageView messageMedia = ViewBindings.findChildViewById(rootView, id);
      if (messageMedia == null) {
        break missingId;
      }

      id = R.id.message_state;
      TextView messageState = ViewBindings.findChildViewById(rootView, id);
      if (messageState == null) {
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

      // The cast runs before the video_play_button lookup, so a root that is not a LinearLayout
      // throws ClassCastException even if that button is also missing.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.video_play_button;
      ImageView videoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayButton == null) {
        break missingId;
      }

      // The root goes in twice, once as rootView_ for getRoot and once as the public rootView.
      return new LayoutChatItemBinding((LinearLayout) rootView, contactImage, messageBubble,
          messageContainer, messageErrorButton, messageFrom, messageMedia, messageState,
          messageText, messageTime, rootView_, videoPlayButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
