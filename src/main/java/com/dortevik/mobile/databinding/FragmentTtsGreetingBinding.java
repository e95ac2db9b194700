/*
 * Binds the text-to-speech greeting layout under a LinearLayout root: an edit button row, the
 * TextView showing the greeting text, and player_container, an include whose root is wrapped in
 * its own LayoutYourGreetingBinding. bind checks the three ids in order and builds the nested
 * binding before the outer one, so a failure inside the player comes from that binding's own bind.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * A text-to-speech greeting: the button that opens its text, and the player of the greeting made.
 */
public final class FragmentTtsGreetingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout editButton;

  @NonNull
  public final TextView editText;

  /**
   * A nested binding, not a view; the player's views are reached through its fields.
   */
  @NonNull
  public final LayoutYourGreetingBinding playerContainer;

  /**
   * Private, so each instance comes from bind with its nested binding already built.
   */
  private FragmentTtsGreetingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout editButton, @NonNull TextView editText, @NonNull LayoutYourGreetingBinding playerContainer) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.editText = editText;
    this.playerContainer = playerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtsGreetingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTtsGreetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always off at inflation and done here instead; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tts_greeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtsGreetingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The edit button is checked first, so if it and the text are both missing the error names
      // edit_button.
      id = R.id.edit_button;
      LinearLayout editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edit_text;
      TextView editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.player_container;
      // The trailing underscore keeps the raw View apart from the typed binding of the same name
      // built from it below.
      View playerContainer_ = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer_ == null) {
        break missingId;
      }
      // Runs only after the null check; if LayoutYourGreetingBinding.bind throws, its own
      // exception, not this method's message, describes the failure.
      LayoutYourGreetingBinding playerContainer = LayoutYourGreetingBinding.bind(playerContainer_);

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentTtsGreetingBinding((LinearLayout) rootView, editButton, editText, playerContainer);
    }
    // Only the three outer ids can reach here: a missing edit_text with edit_button present gives
    // a message naming edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
