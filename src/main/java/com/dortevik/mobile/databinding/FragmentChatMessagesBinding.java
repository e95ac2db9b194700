/*
 * Holds the views of the fragment_chat_messages layout, with a CoordinatorLayout root: the compose
 * row, the send and attachment buttons, the message list and its swipe container. Both inflate
 * overloads end in bind, which looks up the eight children in a fixed order and constructs the
 * holder only after all have been found. Two fields use app view classes, SwipeStateRefreshLayout
 * and MediaAttachmentView, so the layout must declare those exact types under their IDs. Callers
 * read the public fields directly, and getRoot returns the tree's top view.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;
import com.dortevik.mobile.ui.chat.multimedia.attachment.MediaAttachmentView;

public final class FragmentChatMessagesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton addAttachment;

  @NonNull
  public final MediaAttachmentView attachment;

  @NonNull
  public final EditText composeMessageText;

  @NonNull
  public final View conversationComposeDivider;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final SwipeStateRefreshLayout messagesSwiper;

  @NonNull
  public final ImageButton sendBtn;

  @NonNull
  public final LinearLayout sendMessage;

  private FragmentChatMessagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton addAttachment, @NonNull MediaAttachmentView attachment,
      @NonNull EditText composeMessageText, @NonNull View conversationComposeDivider,
      @NonNull RecyclerView messagesList, @NonNull SwipeStateRefreshLayout messagesSwiper,
      @NonNull ImageButton sendBtn, @NonNull LinearLayout sendMessage) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.attachment = attachment;
    this.composeMessageText = composeMessageText;
    this.conversationComposeDivider = conversationComposeDivider;
    this.messagesList = messagesList;
    this.messagesSwiper = messagesSwiper;
    this.sendBtn = sendBtn;
    this.sendMessage = sendMessage;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching is done by addView, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_chat_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatMessagesBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // Setting id before each lookup means a break leaves the failing ID behind for the message.
      // The first absent view in this order is the one reported, so add_attachment wins over
      // send_btn when both are missing.
      id = R.id.add_attachment;
      ImageButton addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.attachment;
      // findChildViewById is generic, so a view found under this ID but of a different class fails
      // here with ClassCastException rather than reaching the break.
      MediaAttachmentView attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.compose_message_text;
      EditText composeMessageText = ViewBindings.findChildViewById(rootView, id);
      if (composeMessageText == null) {
        break missingId;
      }

      id = R.id.conversation_compose_divider;
      // Declared as plain View, so any widget class under this ID is accepted.
      View conversationComposeDivider = ViewBindings.findChildViewById(rootView, id);
      if (conversationComposeDivider == null) {
        break missingId;
      }

      id = R.id.messages_list;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.messages_swiper;
      SwipeStateRefreshLayout messagesSwiper = ViewBindings.findChildViewById(rootView, id);
      if (messagesSwiper == null) {
        break missingId;
      }

      id = R.id.send_btn;
      ImageButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.send_message;
      LinearLayout sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here, after all children
      // were found.
      return new FragmentChatMessagesBinding((CoordinatorLayout) rootView, addAttachment,
          attachment, composeMessageText, conversationComposeDivider, messagesList, messagesSwiper,
          sendBtn, sendMessage);
    }
    // Converts the ID left by the break into its resource name, for example ending in
    // id/messages_list, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
