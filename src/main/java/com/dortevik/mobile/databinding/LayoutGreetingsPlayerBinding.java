/*
 * Binds the greetings-player layout, giving typed access to its control frame, current and
 * duration timestamps, delete and play icons, a progress bar and a seek bar. inflate creates the
 * view tree and hands it to bind, or bind can be applied to an existing root. bind checks the
 * seven children in a fixed order and builds the holder only when all are present. Otherwise it
 * throws with the name of the first one missing. getRoot returns the ConstraintLayout root.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class LayoutGreetingsPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout controlLayout;

  @NonNull
  public final TextView currentTimestamp;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView durationTimestamp;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ProgressBar playerProgressBar;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Private, so each instance comes from bind with all seven views already confirmed non-null.
   */
  private LayoutGreetingsPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout controlLayout, @NonNull TextView currentTimestamp,
      @NonNull ImageView deleteButton, @NonNull TextView durationTimestamp,
      @NonNull ImageView playButton, @NonNull ProgressBar playerProgressBar,
      @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.controlLayout = controlLayout;
    this.currentTimestamp = currentTimestamp;
    this.deleteButton = deleteButton;
    this.durationTimestamp = durationTimestamp;
    this.playButton = playButton;
    this.playerProgressBar = playerProgressBar;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGreetingsPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller positions the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGreetingsPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to it by the conditional that
    // follows, not by the inflater.
    View root = inflater.inflate(R.layout.layout_greetings_player, parent, false);
    // If true, parent must not be null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGreetingsPlayerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the exception can name it.
    int id;
    // Because id is set before each lookup, leaving the block by break reports exactly one view,
    // the earliest missing in this order. If seek_bar alone is missing, every other view is found
    // first and seek_bar is named.
    missingId: {
      id = R.id.control_layout;
      FrameLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.current_timestamp;
      TextView currentTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (currentTimestamp == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.duration_timestamp;
      TextView durationTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (durationTimestamp == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.player_progress_bar;
      ProgressBar playerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (playerProgressBar == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all lookups pass; another root type throws
      // ClassCastException here.
      return new LayoutGreetingsPlayerBinding((ConstraintLayout) rootView, controlLayout,
          currentTimestamp, deleteButton, durationTimestamp, playButton, playerProgressBar,
          seekBar);
    }
    // Looks up the resource name for the missing id so the exception says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
