/*
 * Inflates the layout_player resource and binds seven of its descendants to final fields: a custom
 * AudioImageButton, two timestamp TextViews, two ImageViews, a ProgressBar and a SeekBar. The two
 * inflate overloads lead to bind, which searches the root's descendants for each id in turn. If
 * every id is found, bind calls the private constructor. If one is missing, it throws, naming that
 * id.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dortevik.mobile.ui.AudioImageButton;

public final class LayoutPlayerBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to ConstraintLayout, which throws ClassCastException
   * for a root of another class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the app's own AudioImageButton class, so the view with this id must be that class or
   * a subclass.
   */
  @NonNull
  public final AudioImageButton audioButton;

  @NonNull
  public final TextView currentTimestamp;

  @NonNull
  public final TextView durationTimestamp;

  @NonNull
  public final ImageView exoPlaybackSpeed;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ProgressBar playerProgressBar;

  @NonNull
  public final SeekBar seekBar;

  private LayoutPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AudioImageButton audioButton, @NonNull TextView currentTimestamp,
      @NonNull TextView durationTimestamp, @NonNull ImageView exoPlaybackSpeed,
      @NonNull ImageView playButton, @NonNull ProgressBar playerProgressBar,
      @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.audioButton = audioButton;
    this.currentTimestamp = currentTimestamp;
    this.durationTimestamp = durationTimestamp;
    this.exoPlaybackSpeed = exoPlaybackSpeed;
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
  public static LayoutPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; with attachToRoot false, inflate returns the
    // layout's root, which bind requires.
    View root = inflater.inflate(R.layout.layout_player, parent, false);
    if (attachToParent) {
      // addView is called on parent directly, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the constructor and reaches the throw with id left at
    // the missing view's id.
    missingId: {
      id = R.id.audio_button;
      // The assignment checks the found view's class; a plain ImageButton or other view under this
      // id would throw ClassCastException.
      AudioImageButton audioButton = ViewBindings.findChildViewById(rootView, id);
      if (audioButton == null) {
        break missingId;
      }

      id = R.id.current_timestamp;
      TextView currentTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (currentTimestamp == null) {
        break missingId;
      }

      id = R.id.duration_timestamp;
      TextView durationTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (durationTimestamp == null) {
        break missingId;
      }

      id = R.id.exo_playback_speed;
      ImageView exoPlaybackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (exoPlaybackSpeed == null) {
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

      // Reached only after all seven lookups found a view.
      return new LayoutPlayerBinding((ConstraintLayout) rootView, audioButton, currentTimestamp,
          durationTimestamp, exoPlaybackSpeed, playButton, playerProgressBar, seekBar);
    }
    // For example, a layout lacking seek_bar but holding the other six ids leaves id as
    // R.id.seek_bar, and the message ends with id/seek_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
