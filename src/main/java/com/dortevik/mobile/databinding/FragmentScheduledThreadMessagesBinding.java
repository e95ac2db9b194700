/*
 * Gives typed access to the views of the fragment_scheduled_thread_messages layout, which shares
 * much of the compose area of the messages screen. It adds an empty-state group (no_content with
 * its image and text) and has one included bottom sheet instead of two. inflate produces the root
 * and passes it to bind, which looks up each child by ID in a fixed order and builds the nested
 * schedule binding. It then calls the private constructor. The first view that cannot be found
 * aborts binding with a NullPointerException carrying that view's resource name.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

@SuppressWarnings("all")
public final class FragmentScheduledThreadMessagesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton addAttachment;

  /**
   * A binding object, not a View: bind wraps the attach_bottom_schedule_view container with
   * BottomScheduledMessageBinding.bind.
   */
  @NonNull
  public final BottomScheduledMessageBinding attachBottomScheduleView;

  @NonNull
  public final RecyclerView attachment;

  @NonNull
  public final EditText composeMessageText;

  @NonNull
  public final View conversationComposeDivider;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final SwipeStateRefreshLayout messagesSwiper;

  @NonNull
  public final LinearLayout noContent;

  @NonNull
  public final ImageView noContentIv;

  @NonNull
  public final TextView noContentTv;

  @NonNull
  public final ImageButton scheduleBtn;

  @NonNull
  public final LinearLayout sendMessage;

  @NonNull
  public final ImageButton useTemplate;

  private FragmentScheduledThreadMessagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton addAttachment, @NonNull BottomScheduledMessageBinding attachBottomScheduleView,
      @NonNull RecyclerView attachment, @NonNull EditText composeMessageText,
      @NonNull View conversationComposeDivider, @NonNull RecyclerView messagesList,
      @NonNull SwipeStateRefreshLayout messagesSwiper, @NonNull LinearLayout noContent,
      @NonNull ImageView noContentIv, @NonNull TextView noContentTv,
      @NonNull ImageButton scheduleBtn, @NonNull LinearLayout sendMessage,
      @NonNull ImageButton useTemplate) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.attachBottomScheduleView = attachBottomScheduleView;
    this.attachment = attachment;
    this.composeMessageText = composeMessageText;
    this.conversationComposeDivider = conversationComposeDivider;
    this.messagesList = messagesList;
    this.messagesSwiper = messagesSwiper;
    this.noContent = noContent;
    this.noContentIv = noContentIv;
    this.noContentTv = noContentTv;
    this.scheduleBtn = scheduleBtn;
    this.sendMessage = sendMessage;
    this.useTemplate = useTemplate;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduledThreadMessagesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so no LayoutParams are built for the root from parent-specific layout_
    // attributes until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduledThreadMessagesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, then attaches manually. A true attachToParent
    // with a null parent fails at the addView call.
    View root = inflater.inflate(R.layout.fragment_scheduled_thread_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduledThreadMessagesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Every failed lookup jumps past the return to the error code below, with id left at the ID
    // that was missing.
    missingId: {
      id = R.id.add_attachment;
      ImageButton addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.attach_bottom_schedule_view;
      View attachBottomScheduleView = ViewBindings.findChildViewById(rootView, id);
      if (attachBottomScheduleView == null) {
        break missingId;
      }
      // Bound immediately after its container is found, before the remaining lookups, so a later
      // miss still leaves this nested binding already created.
      BottomScheduledMessageBinding binding_attachBottomScheduleView = BottomScheduledMessageBinding.bind(attachBottomScheduleView);

      id = R.id.attachment;
      RecyclerView attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.compose_message_text;
      EditText composeMessageText = ViewBindings.findChildViewById(rootView, id);
      if (composeMessageText == null) {
        break missingId;
      }

      id = R.id.conversation_compose_divider;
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

      // The empty-state views are required like the rest. A layout without no_content,
      // no_content_iv or no_content_tv cannot be bound and reports whichever of them is checked
      // first.
      id = R.id.no_content;
      LinearLayout noContent = ViewBindings.findChildViewById(rootView, id);
      if (noContent == null) {
        break missingId;
      }

      id = R.id.no_content_iv;
      ImageView noContentIv = ViewBindings.findChildViewById(rootView, id);
      if (noContentIv == null) {
        break missingId;
      }

      id = R.id.no_content_tv;
      TextView noContentTv = ViewBindings.findChildViewById(rootView, id);
      if (noContentTv == null) {
        break missingId;
      }

      id = R.id.schedule_btn;
      ImageButton scheduleBtn = ViewBindings.findChildViewById(rootView, id);
      if (scheduleBtn == null) {
        break missingId;
      }

      id = R.id.send_message;
      LinearLayout sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.use_template;
      ImageButton useTemplate = ViewBindings.findChildViewById(rootView, id);
      if (useTemplate == null) {
        break missingId;
      }

      // ClassCastException if rootView is not a CoordinatorLayout.
      return new FragmentScheduledThreadMessagesBinding((CoordinatorLayout) rootView,
          addAttachment, binding_attachBottomScheduleView, attachment, composeMessageText,
          conversationComposeDivider, messagesList, messagesSwiper, noContent, noContentIv,
          noContentTv, scheduleBtn, sendMessage, useTemplate);
    }
    // Turns the saved ID into its package:type/entry name. For example, a missing use_template
    // yields a message ending in id/use_template.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
