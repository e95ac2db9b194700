/*
 * Holds the views of the fragment_dialog_recording_player layout: a header with title, date and
 * close button, three action buttons, a player block, a transcription list, a progress bar and an
 * error block. The player and error block are included layouts, each exposed through its own
 * binding. inflate passes the new tree to bind, which checks all fourteen children in a fixed
 * order and fails on the first one missing. Only when every lookup succeeds is the holder built,
 * and that requires a ConstraintLayout root. Several children, such as header, playerContainer and
 * transcriptionContainer, are themselves ConstraintLayouts, so the same class is used at several
 * levels of the tree.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

public final class FragmentDialogRecordingPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton callOption;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView date;

  @NonNull
  public final LayoutSomethingHappendReloadErrorBinding errorReloadBlock;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final MaterialButton messageOption;

  @NonNull
  public final LayoutPlayerBinding player;

  @NonNull
  public final ConstraintLayout playerContainer;

  @NonNull
  public final View playerSeparator;

  @NonNull
  public final MaterialButton profileOption;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout transcriptionContainer;

  private FragmentDialogRecordingPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton callOption, @NonNull ImageView closeButton, @NonNull TextView date,
      @NonNull LayoutSomethingHappendReloadErrorBinding errorReloadBlock,
      @NonNull ConstraintLayout header, @NonNull MaterialButton messageOption,
      @NonNull LayoutPlayerBinding player, @NonNull ConstraintLayout playerContainer,
      @NonNull View playerSeparator, @NonNull MaterialButton profileOption,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recycler, @NonNull TextView title,
      @NonNull ConstraintLayout transcriptionContainer) {
    this.rootView = rootView;
    this.callOption = callOption;
    this.closeButton = closeButton;
    this.date = date;
    this.errorReloadBlock = errorReloadBlock;
    this.header = header;
    this.messageOption = messageOption;
    this.player = player;
    this.playerContainer = playerContainer;
    this.playerSeparator = playerSeparator;
    this.profileOption = profileOption;
    this.progressBar = progressBar;
    this.recycler = recycler;
    this.title = title;
    this.transcriptionContainer = transcriptionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogRecordingPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left detached, and its layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogRecordingPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps attaching under this method's control. addView runs only for
    // attachToParent true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dialog_recording_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogRecordingPlayerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // id tracks the current lookup so a break reports exactly the view that was not found. With
      // both call_option and title missing, the message names call_option.
      id = R.id.call_option;
      MaterialButton callOption = ViewBindings.findChildViewById(rootView, id);
      if (callOption == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.error_reload_block;
      // The included block is fetched as a plain View first, and its binding is made only once the
      // view is known to exist.
      View errorReloadBlock = ViewBindings.findChildViewById(rootView, id);
      if (errorReloadBlock == null) {
        break missingId;
      }
      // This nested bind runs before header and the remaining children are checked, so it happens
      // even if a later lookup fails.
      LayoutSomethingHappendReloadErrorBinding binding_errorReloadBlock = LayoutSomethingHappendReloadErrorBinding.bind(errorReloadBlock);

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.message_option;
      MaterialButton messageOption = ViewBindings.findChildViewById(rootView, id);
      if (messageOption == null) {
        break missingId;
      }

      id = R.id.player;
      View player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }
      // Wraps the player view as soon as it is found, ahead of the lookups for player_container
      // and what follows.
      LayoutPlayerBinding binding_player = LayoutPlayerBinding.bind(player);

      id = R.id.player_container;
      ConstraintLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.player_separator;
      View playerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (playerSeparator == null) {
        break missingId;
      }

      id = R.id.profile_option;
      MaterialButton profileOption = ViewBindings.findChildViewById(rootView, id);
      if (profileOption == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler;
      // A view found under this ID but not of class RecyclerView fails the assignment with
      // ClassCastException instead of breaking.
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.transcription_container;
      ConstraintLayout transcriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (transcriptionContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root of any other type, after all fourteen
      // lookups have succeeded.
      return new FragmentDialogRecordingPlayerBinding((ConstraintLayout) rootView, callOption,
          closeButton, date, binding_errorReloadBlock, header, messageOption, binding_player,
          playerContainer, playerSeparator, profileOption, progressBar, recycler, title,
          transcriptionContainer);
    }
    // The ID left by the break becomes its qualified resource name, for example ending in
    // id/progress_bar, in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
