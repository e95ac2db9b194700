/*
 * Binds the one required view of the incoming call layout, the fragment container. inflate
 * inflates the layout detached, adds it to the parent only when asked, and calls bind, which finds
 * the container by id or throws with the id's resource name.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of activity_incoming_call_notificaion, the incoming call screen opened from the
 * call notification. IncomingCallRouter shows the incoming call fragment in fragmentContainer.
 */
public final class ActivityIncomingCallNotificaionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityIncomingCallNotificaionBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallNotificaionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallNotificaionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so the returned root is the layout's own view; a
    // null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_incoming_call_notificaion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallNotificaionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The only lookup, so a failure message always names fragment_container.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of another type throws ClassCastException here.
      return new ActivityIncomingCallNotificaionBinding((FrameLayout) rootView, fragmentContainer);
    }
    // getResourceName gives the full package:type/name text of fragment_container for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
