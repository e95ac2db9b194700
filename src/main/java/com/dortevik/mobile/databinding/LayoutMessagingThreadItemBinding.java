/*
 * Inflates the layout_messaging_thread_item resource and gathers nine of its descendants into one
 * immutable holder, so callers read fields instead of searching the view tree again. Both inflate
 * overloads end in bind. bind looks up each required id in a fixed order and then does one of two
 * things: it builds the holder through the private constructor, or it throws, naming the first id
 * it could not find. The counter_container view is not stored raw; it is wrapped by
 * LayoutUnreadCounterBinding.bind, so callers reach that subtree's views through a nested binding.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class LayoutMessagingThreadItemBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value getRoot returns; bind casts it to ConstraintLayout, so
   * a root of any other class fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding over the counter_container subtree rather than that view itself.
   */
  @NonNull
  public final LayoutUnreadCounterBinding counterContainer;

  @NonNull
  public final ImageView groupThreadIcon;

  @NonNull
  public final TextView peopleCounter;

  @NonNull
  public final ImageView pinIcon;

  @NonNull
  public final ImageView singleThreadIcon;

  @NonNull
  public final TextView threadContact;

  @NonNull
  public final ImageView threadErrorIndicator;

  @NonNull
  public final TextView threadMessage;

  @NonNull
  public final TextView threadUpdateTime;

  /**
   * Private so that instances come only from bind, which has already found every argument; each
   * field is final and set once here.
   */
  private LayoutMessagingThreadItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutUnreadCounterBinding counterContainer, @NonNull ImageView groupThreadIcon,
      @NonNull TextView peopleCounter, @NonNull ImageView pinIcon,
      @NonNull ImageView singleThreadIcon, @NonNull TextView threadContact,
      @NonNull ImageView threadErrorIndicator, @NonNull TextView threadMessage,
      @NonNull TextView threadUpdateTime) {
    this.rootView = rootView;
    this.counterContainer = counterContainer;
    this.groupThreadIcon = groupThreadIcon;
    this.peopleCounter = peopleCounter;
    this.pinIcon = pinIcon;
    this.singleThreadIcon = singleThreadIcon;
    this.threadContact = threadContact;
    this.threadErrorIndicator = threadErrorIndicator;
    this.threadMessage = threadMessage;
    this.threadUpdateTime = threadUpdateTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessagingThreadItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no LayoutParams from the root's layout_ attributes, so
    // they take effect only once the root is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessagingThreadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes yield matching LayoutParams;
    // attachToRoot stays false so inflate returns the layout's own root, which bind needs, rather
    // than the parent.
    View root = inflater.inflate(R.layout.layout_messaging_thread_item, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflating; attachToParent true needs a non-null parent,
      // since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessagingThreadItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the throw below while id still holds the
    // id that failed, so only the first missing view in this order is reported.
    missingId: {
      id = R.id.counter_container;
      View counter_container;
      // Kept as a plain View because it goes straight to the nested binding's own bind.
      counter_container = ViewBindings.findChildViewById(rootView, id);
      if (counter_container == null) {
        break missingId;
      }
      // The nested bind runs before the remaining ids are checked, so anything it throws comes
      // ahead of a later missing id here.
      LayoutUnreadCounterBinding binding_counterContainer = LayoutUnreadCounterBinding.bind(counter_container);

      id = R.id.group_thread_icon;
      // The assignment checks the found view's class, so a view with this id that is not an
      // ImageView throws ClassCastException.
      ImageView groupThreadIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupThreadIcon == null) {
        break missingId;
      }

      id = R.id.people_counter;
      TextView peopleCounter = ViewBindings.findChildViewById(rootView, id);
      if (peopleCounter == null) {
        break missingId;
      }

      id = R.id.pin_icon;
      ImageView pinIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinIcon == null) {
        break missingId;
      }

      id = R.id.single_thread_icon;
      ImageView singleThreadIcon = ViewBindings.findChildViewById(rootView, id);
      if (singleThreadIcon == null) {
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

      id = R.id.thread_update_time;
      TextView threadUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (threadUpdateTime == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new LayoutMessagingThreadItemBinding((ConstraintLayout) rootView,
          binding_counterContainer, groupThreadIcon, peopleCounter, pinIcon, singleThreadIcon,
          threadContact, threadErrorIndicator, threadMessage, threadUpdateTime);
    }
    // For example, if pin_icon is absent the break leaves id as R.id.pin_icon, and the message
    // ends with the resource name id/pin_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
