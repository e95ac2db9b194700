/*
 * Inflates the layout_thread_item resource and binds twelve of its descendants to final fields,
 * exposing the root as a RelativeLayout. The counter_container view is wrapped in a nested
 * LayoutUnreadCounterBinding, and the other eleven are typed views, including two FrameLayouts and
 * a LinearLayout. Both inflate overloads feed bind, which checks each id in order. bind either
 * constructs the holder or throws with the name of the first id it could not find. Because the
 * constructor is private, every instance comes from bind with all fields filled.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class LayoutThreadItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to RelativeLayout, so a root of any other class
   * throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding over the counter_container subtree, not the view itself, so its children are
   * reached through this field.
   */
  @NonNull
  public final LayoutUnreadCounterBinding counterContainer;

  @NonNull
  public final ImageView groupThreadIcon;

  @NonNull
  public final FrameLayout groupThreadIconContainer;

  @NonNull
  public final TextView peopleCounter;

  @NonNull
  public final ImageView singleThreadIcon;

  @NonNull
  public final FrameLayout singleThreadIconContainer;

  @NonNull
  public final TextView threadContact;

  @NonNull
  public final ImageView threadErrorIndicator;

  @NonNull
  public final TextView threadMessage;

  @NonNull
  public final TextView threadMessageLabel;

  @NonNull
  public final LinearLayout threadMessageLine;

  @NonNull
  public final TextView threadUpdateTime;

  /**
   * Called only from bind once all twelve lookups have succeeded; each field is assigned once.
   */
  private LayoutThreadItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutUnreadCounterBinding counterContainer, @NonNull ImageView groupThreadIcon,
      @NonNull FrameLayout groupThreadIconContainer, @NonNull TextView peopleCounter,
      @NonNull ImageView singleThreadIcon, @NonNull FrameLayout singleThreadIconContainer,
      @NonNull TextView threadContact, @NonNull ImageView threadErrorIndicator,
      @NonNull TextView threadMessage, @NonNull TextView threadMessageLabel,
      @NonNull LinearLayout threadMessageLine, @NonNull TextView threadUpdateTime) {
    this.rootView = rootView;
    this.counterContainer = counterContainer;
    this.groupThreadIcon = groupThreadIcon;
    this.groupThreadIconContainer = groupThreadIconContainer;
    this.peopleCounter = peopleCounter;
    this.singleThreadIcon = singleThreadIcon;
    this.singleThreadIconContainer = singleThreadIconContainer;
    this.threadContact = threadContact;
    this.threadErrorIndicator = threadErrorIndicator;
    this.threadMessage = threadMessage;
    this.threadMessageLabel = threadMessageLabel;
    this.threadMessageLine = threadMessageLine;
    this.threadUpdateTime = threadUpdateTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutThreadItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout_ attributes produce no
    // LayoutParams until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for LayoutParams; attachToRoot false makes inflate return the
    // RelativeLayout root that bind casts, not the parent.
    View root = inflater.inflate(R.layout.layout_thread_item, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflating means attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutThreadItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that
    // failed, so the throw below reports only the first missing view in this order.
    missingId: {
      id = R.id.counter_container;
      View counter_container;
      // Kept as a plain View because it is passed directly to the nested binding's bind rather
      // than stored.
      counter_container = ViewBindings.findChildViewById(rootView, id);
      if (counter_container == null) {
        break missingId;
      }
      // The nested bind runs before group_thread_icon and the later ids are checked, so anything
      // it throws appears first.
      LayoutUnreadCounterBinding binding_counterContainer = LayoutUnreadCounterBinding.bind(counter_container);

      id = R.id.group_thread_icon;
      ImageView groupThreadIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupThreadIcon == null) {
        break missingId;
      }

      id = R.id.group_thread_icon_container;
      // The assignment checks the found view's class, so this id must name a FrameLayout or a
      // subclass, or ClassCastException is thrown.
      FrameLayout groupThreadIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupThreadIconContainer == null) {
        break missingId;
      }

      id = R.id.people_counter;
      TextView peopleCounter = ViewBindings.findChildViewById(rootView, id);
      if (peopleCounter == null) {
        break missingId;
      }

      id = R.id.single_thread_icon;
      ImageView singleThreadIcon = ViewBindings.findChildViewById(rootView, id);
      if (singleThreadIcon == null) {
        break missingId;
      }

      id = R.id.single_thread_icon_container;
      FrameLayout singleThreadIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (singleThreadIconContainer == null) {
        break missingId;
      }

      id = R.id.thread_contact;
      TextView threadContact = ViewBindings.findChildViewById(rootView, id);
      if (threadContact == null) {
        break missingId;
      }

      id = R.id.thread_error_indicator;
      ImageView threadErrorIndicator = ViewBindings.findChildViewById(rootView, id);
      if (threadErrorIndicator == null) {
        break missingId;
      }

      id = R.id.thread_message;
      TextView threadMessage = ViewBindings.findChildViewById(rootView, id);
      if (threadMessage == null) {
        break missingId;
      }

      id = R.id.thread_message_label;
      TextView threadMessageLabel = ViewBindings.findChildViewById(rootView, id);
      if (threadMessageLabel == null) {
        break missingId;
      }

      id = R.id.thread_message_line;
      // Bound as a LinearLayout, so the view with this id must be one.
      LinearLayout threadMessageLine = ViewBindings.findChildViewById(rootView, id);
      if (threadMessageLine == null) {
        break missingId;
      }

      id = R.id.thread_update_time;
      TextView threadUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (threadUpdateTime == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the cast needs the root to be a
      // RelativeLayout.
      return new LayoutThreadItemBinding((RelativeLayout) rootView, binding_counterContainer,
          groupThreadIcon, groupThreadIconContainer, peopleCounter, singleThreadIcon,
          singleThreadIconContainer, threadContact, threadErrorIndicator, threadMessage,
          threadMessageLabel, threadMessageLine, threadUpdateTime);
    }
    // For example, if counter_container and group_thread_icon exist but
    // group_thread_icon_container does not, id is R.id.group_thread_icon_container and the message
    // ends with id/group_thread_icon_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
