/*
 * Binds fourteen views of the layout_call_buttons merge layout: seven buttons and seven text
 * labels. inflate adds the merge layout's views directly into the given parent and then runs bind
 * on that parent. bind can also be run on any existing view that already contains these ids, and
 * no cast is applied to that view. In both cases, bind checks the ids in field order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.AudioImageButton;

/**
 * Binds the call controls of layout_call_buttons, a merge layout. bind can be given any view
 * that holds them, such as the root of the active call screen; getRoot returns that view.
 */
public final class LayoutCallButtonsBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view bind was given, such as the parent passed to
   * inflate, not a root created from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AudioImageButton btnAudio;

  @NonNull
  public final ImageButton btnCallActions;

  @NonNull
  public final ImageButton btnDialpad;

  @NonNull
  public final ImageButton btnHold;

  @NonNull
  public final ImageButton btnMute;

  @NonNull
  public final ImageButton btnSwap;

  @NonNull
  public final ImageButton btnTransfer;

  @NonNull
  public final TextView callTextAudio;

  @NonNull
  public final TextView callTextCallActions;

  @NonNull
  public final TextView callTextDialpad;

  @NonNull
  public final TextView callTextHold;

  @NonNull
  public final TextView callTextMute;

  @NonNull
  public final TextView callTextSwap;

  @NonNull
  public final TextView callTextTransfer;

  /**
   * Takes rootView as a plain View, so unlike the other bindings, bind needs no cast and accepts
   * any container.
   */
  private LayoutCallButtonsBinding(@NonNull View rootView, @NonNull AudioImageButton btnAudio,
      @NonNull ImageButton btnCallActions, @NonNull ImageButton btnDialpad,
      @NonNull ImageButton btnHold, @NonNull ImageButton btnMute, @NonNull ImageButton btnSwap,
      @NonNull ImageButton btnTransfer, @NonNull TextView callTextAudio,
      @NonNull TextView callTextCallActions, @NonNull TextView callTextDialpad,
      @NonNull TextView callTextHold, @NonNull TextView callTextMute,
      @NonNull TextView callTextSwap, @NonNull TextView callTextTransfer) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.btnCallActions = btnCallActions;
    this.btnDialpad = btnDialpad;
    this.btnHold = btnHold;
    this.btnMute = btnMute;
    this.btnSwap = btnSwap;
    this.btnTransfer = btnTransfer;
    this.callTextAudio = callTextAudio;
    this.callTextCallActions = callTextCallActions;
    this.callTextDialpad = callTextDialpad;
    this.callTextHold = callTextHold;
    this.callTextMute = callTextMute;
    this.callTextSwap = callTextSwap;
    this.callTextTransfer = callTextTransfer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCallButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout has no root of its own: its views go straight into parent, so parent is
    // required and is what bind looks in.
    if (parent == null) {
      // The check runs despite the NonNull annotation, since that annotation is not enforced at
      // run time. A merge layout cannot be inflated without a root.
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null root, which a merge layout requires. The
    // added views become children of parent.
    inflater.inflate(R.layout.layout_call_buttons, parent);
    // bind searches all of parent's descendants. If parent already held views with these ids, for
    // example from an earlier inflate, the first match in child order is the one bound.
    return bind(parent);
  }

  @NonNull
  public static LayoutCallButtonsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.btn_audio;
      // The generic lookup casts to AudioImageButton at this assignment. A view of another class
      // under btn_audio throws ClassCastException instead of reaching the null check.
      AudioImageButton btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btn_call_actions;
      ImageButton btnCallActions = ViewBindings.findChildViewById(rootView, id);
      if (btnCallActions == null) {
        break missingId;
      }

      id = R.id.btn_dialpad;
      ImageButton btnDialpad = ViewBindings.findChildViewById(rootView, id);
      if (btnDialpad == null) {
        break missingId;
      }

      id = R.id.btn_hold;
      ImageButton btnHold = ViewBindings.findChildViewById(rootView, id);
      if (btnHold == null) {
        break missingId;
      }

      id = R.id.btn_mute;
      ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btn_swap;
      ImageButton btnSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnSwap == null) {
        break missingId;
      }

      id = R.id.btn_transfer;
      ImageButton btnTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnTransfer == null) {
        break missingId;
      }

      // The labels are checked after all seven buttons. So if btn_swap and call_text_swap are both
      // missing, the error names btn_swap.
      id = R.id.call_text_audio;
      TextView callTextAudio = ViewBindings.findChildViewById(rootView, id);
      if (callTextAudio == null) {
        break missingId;
      }

      id = R.id.call_text_call_actions;
      TextView callTextCallActions = ViewBindings.findChildViewById(rootView, id);
      if (callTextCallActions == null) {
        break missingId;
      }

      id = R.id.call_text_dialpad;
      TextView callTextDialpad = ViewBindings.findChildViewById(rootView, id);
      if (callTextDialpad == null) {
        break missingId;
      }

      id = R.id.call_text_hold;
      TextView callTextHold = ViewBindings.findChildViewById(rootView, id);
      if (callTextHold == null) {
        break missingId;
      }

      id = R.id.call_text_mute;
      TextView callTextMute = ViewBindings.findChildViewById(rootView, id);
      if (callTextMute == null) {
        break missingId;
      }

      id = R.id.call_text_swap;
      TextView callTextSwap = ViewBindings.findChildViewById(rootView, id);
      if (callTextSwap == null) {
        break missingId;
      }

      id = R.id.call_text_transfer;
      TextView callTextTransfer = ViewBindings.findChildViewById(rootView, id);
      if (callTextTransfer == null) {
        break missingId;
      }

      // rootView goes in uncast, so getRoot returns exactly the view bind was given.
      return new LayoutCallButtonsBinding(rootView, btnAudio, btnCallActions, btnDialpad, btnHold,
          btnMute, btnSwap, btnTransfer, callTextAudio, callTextCallActions, callTextDialpad,
          callTextHold, callTextMute, callTextSwap, callTextTransfer);
    }
    // id is the id of the lookup that returned null, and getResourceName turns it into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
