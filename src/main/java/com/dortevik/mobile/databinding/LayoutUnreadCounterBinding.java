/*
 * Wraps the inflated unread counter layout: a FrameLayout root with one TextView child. Inflation
 * goes through bind, which finds the TextView by id below the root or throws naming the missing
 * id.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of layout_unread_counter, the unread count of a conversation.
 */
public final class LayoutUnreadCounterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView unreadCounter;

  private LayoutUnreadCounterBinding(@NonNull FrameLayout rootView,
      @NonNull TextView unreadCounter) {
    this.rootView = rootView;
    this.unreadCounter = unreadCounter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUnreadCounterBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate; the root's layout params are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUnreadCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand below; with attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_unread_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUnreadCounterBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.unread_counter;
      // findChildViewById does not match rootView itself, so unread_counter must be on a
      // descendant, not on the root.
      TextView unreadCounter = ViewBindings.findChildViewById(rootView, id);
      if (unreadCounter == null) {
        break missingId;
      }

      return new LayoutUnreadCounterBinding((FrameLayout) rootView, unreadCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message takes the package:id/unread_counter form from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
