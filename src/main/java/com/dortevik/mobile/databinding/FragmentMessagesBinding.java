/*
 * Wraps the fragment_messages layout so callers can reach each of its views through a typed final
 * field instead of repeated ID lookups. Either inflate overload inflates the layout and hands the
 * root to bind. bind finds every required child by ID, wraps the two included bottom-sheet layouts
 * in their own binding objects, and passes everything to the private constructor. If any lookup
 * returns null, bind stops at that view and throws a NullPointerException naming its resource ID,
 * so a layout edit that drops or renames a view fails at bind time rather than at first use.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;

@SuppressWarnings("all")
public final class FragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton addAttachment;

  @NonNull
  public final BottomScheduledMessageBinding attachBottomScheduleView;

  @NonNull
  public final BottomSheetAttachMediaBinding attachBottomSheetView;

  @NonNull
  public final RecyclerView attachment;

  @NonNull
  public final EditText composeMessageText;

  @NonNull
  public final View conversationComposeDivider;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final SwipeStateRefreshLayout messagesSwiper;

  @NonNull
  public final ImageButton more;

  @NonNull
  public final View notificationDivider;

  @NonNull
  public final ImageButton scheduleBtn;

  @NonNull
  public final ConstraintLayout scheduledNotificationView;

  @NonNull
  public final TextView scheduledNotify;

  @NonNull
  public final ImageButton sendBtn;

  @NonNull
  public final LinearLayout sendMessage;

  @NonNull
  public final ImageButton useTemplate;

  @NonNull
  public final TextView viewScheduled;

  /**
   * Private, so instances come only from bind, which has already checked each view for null before
   * calling here. The constructor itself only stores the values.
   */
  private FragmentMessagesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton addAttachment, @NonNull BottomScheduledMessageBinding attachBottomScheduleView,
      @NonNull BottomSheetAttachMediaBinding attachBottomSheetView,
      @NonNull RecyclerView attachment, @NonNull EditText composeMessageText,
      @NonNull View conversationComposeDivider, @NonNull ImageView imageView,
      @NonNull RecyclerView messagesList, @NonNull SwipeStateRefreshLayout messagesSwiper,
      @NonNull ImageButton more, @NonNull View notificationDivider, @NonNull ImageButton scheduleBtn,
      @NonNull ConstraintLayout scheduledNotificationView, @NonNull TextView scheduledNotify,
      @NonNull ImageButton sendBtn, @NonNull LinearLayout sendMessage,
      @NonNull ImageButton useTemplate, @NonNull TextView viewScheduled) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.attachBottomScheduleView = attachBottomScheduleView;
    this.attachBottomSheetView = attachBottomSheetView;
    this.attachment = attachment;
    this.composeMessageText = composeMessageText;
    this.conversationComposeDivider = conversationComposeDivider;
    this.imageView = imageView;
    this.messagesList = messagesList;
    this.messagesSwiper = messagesSwiper;
    this.more = more;
    this.notificationDivider = notificationDivider;
    this.scheduleBtn = scheduleBtn;
    this.scheduledNotificationView = scheduledNotificationView;
    this.scheduledNotify = scheduledNotify;
    this.sendBtn = sendBtn;
    this.sendMessage = sendMessage;
    this.useTemplate = useTemplate;
    this.viewScheduled = viewScheduled;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build the root's LayoutParams from. The
    // root's layout_ attributes therefore take no effect until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false lets the root get LayoutParams suited to that parent while
    // deferring attachment to the addView below. parent must be non-null whenever attachToParent
    // is true, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the missing view's ID,
    // and the code after the block turns that ID into the error. Success returns from inside the
    // block, so the throw is reached only on failure.
    missingId: {
      id = R.id.add_attachment;
      // findChildViewById searches the descendants of rootView. If rootView is not a ViewGroup it
      // returns null, and the error then names add_attachment, the first ID checked.
      ImageButton addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.attach_bottom_schedule_view;
      View attachBottomScheduleView = ViewBindings.findChildViewById(rootView, id);
      if (attachBottomScheduleView == null) {
        break missingId;
      }
      // The included layout is bound as soon as its container is found. Its binding is therefore
      // built before the later lookups run, even if one of them then fails.
      BottomScheduledMessageBinding binding_attachBottomScheduleView = BottomScheduledMessageBinding.bind(attachBottomScheduleView);

      id = R.id.attach_bottom_sheet_view;
      View attachBottomSheetView = ViewBindings.findChildViewById(rootView, id);
      if (attachBottomSheetView == null) {
        break missingId;
      }
      BottomSheetAttachMediaBinding binding_attachBottomSheetView = BottomSheetAttachMediaBinding.bind(attachBottomSheetView);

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

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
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

      id = R.id.more;
      ImageButton more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.notification_divider;
      View notificationDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationDivider == null) {
        break missingId;
      }

      id = R.id.schedule_btn;
      ImageButton scheduleBtn = ViewBindings.findChildViewById(rootView, id);
      if (scheduleBtn == null) {
        break missingId;
      }

      id = R.id.scheduled_notification_view;
      ConstraintLayout scheduledNotificationView = ViewBindings.findChildViewById(rootView, id);
      if (scheduledNotificationView == null) {
        break missingId;
      }

      id = R.id.scheduled_notify;
      TextView scheduledNotify = ViewBindings.findChildViewById(rootView, id);
      if (scheduledNotify == null) {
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

      id = R.id.use_template;
      ImageButton useTemplate = ViewBindings.findChildViewById(rootView, id);
      if (useTemplate == null) {
        break missingId;
      }

      id = R.id.view_scheduled;
      TextView viewScheduled = ViewBindings.findChildViewById(rootView, id);
      if (viewScheduled == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CoordinatorLayout, for example
      // when bind is handed the root of a different layout.
      return new FragmentMessagesBinding((CoordinatorLayout) rootView, addAttachment,
          binding_attachBottomScheduleView, binding_attachBottomSheetView, attachment,
          composeMessageText, conversationComposeDivider, imageView, messagesList, messagesSwiper,
          more, notificationDivider, scheduleBtn, scheduledNotificationView, scheduledNotify,
          sendBtn, sendMessage, useTemplate, viewScheduled);
    }
    // getResourceName returns the package:type/entry form, so a missing messages_list is reported
    // as ending in id/messages_list. Lookups run top to bottom and only the first miss is named:
    // if both more and send_btn are absent, only more appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
