/*
 * Exposes the outgoing active-call screen as twelve typed view fields under a FrameLayout root.
 * Both inflate overloads end in bind, which resolves the ids one after another in alphabetical
 * field order and constructs the binding only after all twelve are found; the first absent id
 * stops the chain and is reported by resource name. Several fields use the app's own view classes,
 * such as the connection-quality, in-call keypad and stop-recording views, and the layout must
 * declare those exact classes for the typed lookups to succeed.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.ConnectionQualityView;
import com.dortevik.mobile.ui.views.InCallDialpadView;
import com.dortevik.mobile.ui.views.stopview.StopRecordingView;

/**
 * Holds the views of fragment_outgoing_active_call. The call controls come from the merged
 * layout_call_buttons and have no fields here; LayoutCallButtonsBinding.bind on the root finds
 * them.
 */
public final class FragmentOutgoingActiveCallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView callExplanation;

  @NonNull
  public final RecyclerView callsRecyclerView;

  @NonNull
  public final ConnectionQualityView connectionQualityView;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final LinearLayout contactLayout;

  @NonNull
  public final ImageButton mergeCallsButton;

  /**
   * A separate TextView from mergeCallsButton; this binding does not tie the two together, so each
   * must be updated on its own.
   */
  @NonNull
  public final TextView mergeCallsButtonText;

  @NonNull
  public final ImageButton outgoingActiveCallEndButton;

  @NonNull
  public final InCallDialpadView outgoingActiveCallKeypadView;

  /**
   * A MaterialToolbar, so Material toolbar methods can be called on it directly without a cast.
   */
  @NonNull
  public final MaterialToolbar outgoingActiveToolbar;

  @NonNull
  public final StopRecordingView stopRecordingView;

  @NonNull
  public final TextView whoCallNameView;

  /**
   * Takes every view already resolved, in field order. Several parameters share a type, namely
   * three TextViews and two ImageButtons, so swapping two of them still compiles and wires the
   * wrong view into a field.
   */
  private FragmentOutgoingActiveCallBinding(@NonNull FrameLayout rootView,
      @NonNull TextView callExplanation, @NonNull RecyclerView callsRecyclerView,
      @NonNull ConnectionQualityView connectionQualityView, @NonNull ImageView contactIcon,
      @NonNull LinearLayout contactLayout, @NonNull ImageButton mergeCallsButton,
      @NonNull TextView mergeCallsButtonText, @NonNull ImageButton outgoingActiveCallEndButton,
      @NonNull InCallDialpadView outgoingActiveCallKeypadView,
      @NonNull MaterialToolbar outgoingActiveToolbar, @NonNull StopRecordingView stopRecordingView,
      @NonNull TextView whoCallNameView) {
    this.rootView = rootView;
    this.callExplanation = callExplanation;
    this.callsRecyclerView = callsRecyclerView;
    this.connectionQualityView = connectionQualityView;
    this.contactIcon = contactIcon;
    this.contactLayout = contactLayout;
    this.mergeCallsButton = mergeCallsButton;
    this.mergeCallsButtonText = mergeCallsButtonText;
    this.outgoingActiveCallEndButton = outgoingActiveCallEndButton;
    this.outgoingActiveCallKeypadView = outgoingActiveCallKeypadView;
    this.outgoingActiveToolbar = outgoingActiveToolbar;
    this.stopRecordingView = stopRecordingView;
    this.whoCallNameView = whoCallNameView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutgoingActiveCallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no parent-derived layout params and stays detached until added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutgoingActiveCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand afterwards; attachToParent true needs a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_outgoing_active_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutgoingActiveCallBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The first lookup in the chain, so when several ids are missing the error names the
      // earliest in this order, here call_explanation.
      id = R.id.call_explanation;
      TextView callExplanation = ViewBindings.findChildViewById(rootView, id);
      if (callExplanation == null) {
        break missingId;
      }

      id = R.id.calls_recycler_view;
      RecyclerView callsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (callsRecyclerView == null) {
        break missingId;
      }

      id = R.id.connection_quality_view;
      // The lookup casts its result to the declared type, so if the layout holds a different view
      // class under this id, a ClassCastException is thrown on this assignment rather than the
      // missing-view error.
      ConnectionQualityView connectionQualityView = ViewBindings.findChildViewById(rootView, id);
      if (connectionQualityView == null) {
        break missingId;
      }

      id = R.id.contact_icon;
      ImageView contactIcon = ViewBindings.findChildViewById(rootView, id);
      if (contactIcon == null) {
        break missingId;
      }

      id = R.id.contact_layout;
      LinearLayout contactLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactLayout == null) {
        break missingId;
      }

      id = R.id.merge_calls_button;
      ImageButton mergeCallsButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeCallsButton == null) {
        break missingId;
      }

      id = R.id.merge_calls_button_text;
      TextView mergeCallsButtonText = ViewBindings.findChildViewById(rootView, id);
      if (mergeCallsButtonText == null) {
        break missingId;
      }

      id = R.id.outgoing_active_call_end_button;
      ImageButton outgoingActiveCallEndButton = ViewBindings.findChildViewById(rootView, id);
      if (outgoingActiveCallEndButton == null) {
        break missingId;
      }

      id = R.id.outgoing_active_call_keypad_view;
      // An app keypad view; like the other app-specific views it must be declared with this exact
      // class in the layout.
      InCallDialpadView outgoingActiveCallKeypadView = ViewBindings.findChildViewById(rootView, id);
      if (outgoingActiveCallKeypadView == null) {
        break missingId;
      }

      id = R.id.outgoing_active_toolbar;
      MaterialToolbar outgoingActiveToolbar = ViewBindings.findChildViewById(rootView, id);
      if (outgoingActiveToolbar == null) {
        break missingId;
      }

      id = R.id.stop_recording_view;
      // Same rule as the other app views: a view of another class under this id fails with a
      // ClassCastException, not a missing-view message.
      StopRecordingView stopRecordingView = ViewBindings.findChildViewById(rootView, id);
      if (stopRecordingView == null) {
        break missingId;
      }

      id = R.id.who_call_name_view;
      TextView whoCallNameView = ViewBindings.findChildViewById(rootView, id);
      if (whoCallNameView == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which is where views of the same type could be
      // swapped without any error.
      return new FragmentOutgoingActiveCallBinding((FrameLayout) rootView, callExplanation,
          callsRecyclerView, connectionQualityView, contactIcon, contactLayout, mergeCallsButton,
          mergeCallsButtonText, outgoingActiveCallEndButton, outgoingActiveCallKeypadView,
          outgoingActiveToolbar, stopRecordingView, whoCallNameView);
    }
    // If the first eleven ids resolve but who_call_name_view does not, id still holds
    // R.id.who_call_name_view and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
