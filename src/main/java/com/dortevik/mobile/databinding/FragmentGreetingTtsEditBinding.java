/*
 * Maps the greeting-text editor layout onto four typed fields under a LinearLayout root: the text
 * input layout, its edit text, the clickable voice row and the TextView that shows the voice
 * value. inflate hands the root to bind, which resolves the four ids in field order and builds the
 * binding only when all four are present. The edit text is found by its own id, not taken from the
 * input layout, so each must carry its id in the layout.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The text of a text-to-speech greeting and the voice that reads it.
 */
public final class FragmentGreetingTtsEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout ttsInputLayout;

  @NonNull
  public final TextInputEditText ttsEditText;

  /**
   * Typed as a LinearLayout, so this field offers only View and layout APIs, such as click
   * listeners, and no Button methods.
   */
  @NonNull
  public final LinearLayout voiceButton;

  @NonNull
  public final TextView voiceValue;

  /**
   * Private; the only instances come from bind, after every lookup has succeeded.
   */
  private FragmentGreetingTtsEditBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout ttsInputLayout, @NonNull TextInputEditText ttsEditText, @NonNull LinearLayout voiceButton, @NonNull TextView voiceValue) {
    this.rootView = rootView;
    this.ttsInputLayout = ttsInputLayout;
    this.ttsEditText = ttsEditText;
    this.voiceButton = voiceButton;
    this.voiceValue = voiceValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGreetingTtsEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGreetingTtsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always off at inflation; when attachToParent is true the view is added here, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_greeting_tts_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGreetingTtsEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // Lookups run in field order, so if the input layout and the voice value are both missing,
      // only tts_input_layout is reported.
      id = R.id.tts_input_layout;
      TextInputLayout ttsInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (ttsInputLayout == null) {
        break missingId;
      }

      id = R.id.tts_edit_text;
      TextInputEditText ttsEditText = ViewBindings.findChildViewById(rootView, id);
      if (ttsEditText == null) {
        break missingId;
      }

      id = R.id.voice_button;
      LinearLayout voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.voice_value;
      TextView voiceValue = ViewBindings.findChildViewById(rootView, id);
      if (voiceValue == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentGreetingTtsEditBinding((LinearLayout) rootView, ttsInputLayout, ttsEditText, voiceButton, voiceValue);
    }
    // id holds the failing lookup: a missing voice_value with the other three present gives a
    // message naming voice_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
