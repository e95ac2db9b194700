/*
 * Binds the no-connection banner, a FrameLayout whose only looked-up child is the TextView stored
 * as connectionLayout. Both inflate overloads inflate layout_no_connection and pass the root to
 * bind. bind throws with the missing id's resource name if connection_layout is absent.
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
 * Holds the views of layout_no_connection, the banner shown while there is no network.
 */
public final class LayoutNoConnectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the TextView found under connection_layout; its type is fixed by the lookup in bind.
   */
  @NonNull
  public final TextView connectionLayout;

  private LayoutNoConnectionBinding(@NonNull FrameLayout rootView, @NonNull TextView connectionLayout) {
    this.rootView = rootView;
    this.connectionLayout = connectionLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the banner is added to parent by hand, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_no_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoConnectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.connection_layout;
      TextView connectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionLayout == null) {
        break missingId;
      }

      // The root cast requires layout_no_connection to keep a FrameLayout root element.
      return new LayoutNoConnectionBinding((FrameLayout) rootView, connectionLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
