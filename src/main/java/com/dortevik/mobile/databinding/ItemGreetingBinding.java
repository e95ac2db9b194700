/*
 * Holds typed references into the item_greeting layout: a clickable LinearLayout, a radio button,
 * a title and a GreetingPlayerView, all under a LinearLayout root. inflate creates the layout and
 * runs bind. bind finds the four children by id in field order. If one is missing, it throws a
 * NullPointerException naming that id. Otherwise it returns a binding whose final fields stay tied
 * to that one inflated row.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.settings.greetings.GreetingPlayerView;

/**
 * One custom greeting: a radio row with its name, and its player.
 */
public final class ItemGreetingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout greetingBtn;

  @NonNull
  public final RadioButton greetingRadioBtn;

  @NonNull
  public final TextView greetingTitle;

  @NonNull
  public final GreetingPlayerView player;

  /**
   * Only bind calls this, after it has found all four views.
   */
  private ItemGreetingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout greetingBtn, @NonNull RadioButton greetingRadioBtn, @NonNull TextView greetingTitle, @NonNull GreetingPlayerView player) {
    this.rootView = rootView;
    this.greetingBtn = greetingBtn;
    this.greetingRadioBtn = greetingRadioBtn;
    this.greetingTitle = greetingTitle;
    this.player = player;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGreetingBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is left detached, and no parent layout params are applied to it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGreetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the parent only shapes layout params, and attachToParent
    // true relies on a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.item_greeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGreetingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.greeting_btn;
      // greetingBtn is a LinearLayout nested inside the LinearLayout root, and it is found by id
      // like the other views.
      LinearLayout greetingBtn = ViewBindings.findChildViewById(rootView, id);
      if (greetingBtn == null) {
        break missingId;
      }

      id = R.id.greeting_radio_btn;
      RadioButton greetingRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (greetingRadioBtn == null) {
        break missingId;
      }

      id = R.id.greeting_title;
      TextView greetingTitle = ViewBindings.findChildViewById(rootView, id);
      if (greetingTitle == null) {
        break missingId;
      }

      id = R.id.player;
      // findChildViewById is generic, so the cast to GreetingPlayerView happens at this
      // assignment. A view of another class under the player id throws ClassCastException instead
      // of reaching the null check.
      GreetingPlayerView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemGreetingBinding((LinearLayout) rootView, greetingBtn, greetingRadioBtn, greetingTitle, player);
    }
    // id is the id of the first view that was not found, for example greeting_title when the first
    // two lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
