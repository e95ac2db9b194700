/*
 * Binds the voicemail player sheet under a LinearLayout root: a close image, three texts (title,
 * date, box name), an included player layout, the transcription text and five action buttons. bind
 * resolves each id in order. For the player it finds the include's root and then binds it with
 * LayoutPlayerBinding, so the field holds a nested binding and not a view. Any absent id stops
 * bind with a NullPointerException naming it.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.google.android.material.button.MaterialButton;

/**
 * The voicemail player sheet: the sender, when the message was left and in which box, the player, the transcription and the actions on the voicemail.
 */
public final class FragmentDialogVoicemailPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed ImageView, not a button, so the view under close_button only has to be an ImageView.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView boxName;

  /**
   * This is a binding for the included layout; its own views are reached through it, and its root
   * through its getRoot.
   */
  @NonNull
  public final LayoutPlayerBinding player;

  @NonNull
  public final TextView transcription;

  @NonNull
  public final MaterialButton callOption;

  @NonNull
  public final MaterialButton messageOption;

  @NonNull
  public final MaterialButton profileOption;

  @NonNull
  public final MaterialButton markOption;

  @NonNull
  public final MaterialButton deleteOption;

  private FragmentDialogVoicemailPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton, @NonNull TextView title, @NonNull TextView date, @NonNull TextView boxName, @NonNull LayoutPlayerBinding player, @NonNull TextView transcription, @NonNull MaterialButton callOption, @NonNull MaterialButton messageOption, @NonNull MaterialButton profileOption, @NonNull MaterialButton markOption, @NonNull MaterialButton deleteOption) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.title = title;
    this.date = date;
    this.boxName = boxName;
    this.player = player;
    this.transcription = transcription;
    this.callOption = callOption;
    this.messageOption = messageOption;
    this.profileOption = profileOption;
    this.markOption = markOption;
    this.deleteOption = deleteOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogVoicemailPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the sheet's root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogVoicemailPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the sheet's root and not parent, so bind works on the right
    // tree.
    View root = inflater.inflate(R.layout.fragment_dialog_voicemail_player, parent, false);
    // An attachToParent of true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogVoicemailPlayerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Twelve ids checked from close_button to delete_option; the first absent one ends the block
    // and the rest are not looked up.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.box_name;
      TextView boxName = ViewBindings.findChildViewById(rootView, id);
      if (boxName == null) {
        break missingId;
      }

      id = R.id.player;
      // The underscore keeps the include's raw root view apart from the binding named player that
      // wraps it.
      View player_ = ViewBindings.findChildViewById(rootView, id);
      if (player_ == null) {
        break missingId;
      }
      // The include is bound before the later lookups, so if LayoutPlayerBinding.bind throws, that
      // exception leaves this method and transcription and the buttons are never checked.
      LayoutPlayerBinding player = LayoutPlayerBinding.bind(player_);

      id = R.id.transcription;
      TextView transcription = ViewBindings.findChildViewById(rootView, id);
      if (transcription == null) {
        break missingId;
      }

      id = R.id.call_option;
      MaterialButton callOption = ViewBindings.findChildViewById(rootView, id);
      if (callOption == null) {
        break missingId;
      }

      id = R.id.message_option;
      MaterialButton messageOption = ViewBindings.findChildViewById(rootView, id);
      if (messageOption == null) {
        break missingId;
      }

      id = R.id.profile_option;
      MaterialButton profileOption = ViewBindings.findChildViewById(rootView, id);
      if (profileOption == null) {
        break missingId;
      }

      id = R.id.mark_option;
      MaterialButton markOption = ViewBindings.findChildViewById(rootView, id);
      if (markOption == null) {
        break missingId;
      }

      id = R.id.delete_option;
      MaterialButton deleteOption = ViewBindings.findChildViewById(rootView, id);
      if (deleteOption == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new FragmentDialogVoicemailPlayerBinding((LinearLayout) rootView, closeButton, title, date, boxName, player, transcription, callOption, messageOption, profileOption, markOption, deleteOption);
    }
    // Only the lookups in this method reach here by break; id is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
