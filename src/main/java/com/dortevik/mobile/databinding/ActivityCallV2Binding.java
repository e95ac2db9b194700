/*
 * Binds the views of the call layout into typed fields. inflate inflates the layout without
 * attaching it, adds it to the parent only when asked, and passes the root to bind. bind looks up
 * each required child by id and throws with the resource name of the first one it cannot find.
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
 * Holds the views of activity_call_v2, the call screen. CallRouter shows its fragments in
 * fragmentContainer; autoTestInfo only carries service data for automated tests.
 */
public final class ActivityCallV2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View autoTestInfo;

  @NonNull
  public final TextView callInProgress;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityCallV2Binding(@NonNull FrameLayout rootView, @NonNull View autoTestInfo,
      @NonNull TextView callInProgress, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.autoTestInfo = autoTestInfo;
    this.callInProgress = callInProgress;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and the root's layout parameters are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards makes the returned root the layout's own
    // view rather than the parent; a null parent with attachToParent true throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_call_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallV2Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.auto_test_info;
      View autoTestInfo = ViewBindings.findChildViewById(rootView, id);
      if (autoTestInfo == null) {
        break missingId;
      }

      id = R.id.call_in_progress;
      TextView callInProgress = ViewBindings.findChildViewById(rootView, id);
      if (callInProgress == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of another type throws ClassCastException here.
      return new ActivityCallV2Binding((FrameLayout) rootView, autoTestInfo, callInProgress,
          fragmentContainer);
    }
    // id still holds the lookup that failed; for example, with call_in_progress absent it is
    // R.id.call_in_progress, which getResourceName turns into its package:type/name text for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
