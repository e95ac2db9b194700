/*
 * Binds one recording list row: a marker image plus name and time text, under a ConstraintLayout
 * root. Either inflate overload passes the inflated root to bind. bind looks up marker, name and
 * time in that order and throws naming the first one not found, so every field of a built instance
 * is set.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class ItemRecordingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView marker;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView time;

  private ItemRecordingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView marker,
      @NonNull TextView name, @NonNull TextView time) {
    this.rootView = rootView;
    this.marker = marker;
    this.name = name;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is inflated without container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the row's own root; when attaching is requested, the root is
    // added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.marker;
      ImageView marker = ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast needs the row's root to be a
      // ConstraintLayout.
      return new ItemRecordingBinding((ConstraintLayout) rootView, marker, name, time);
    }
    // If, say, name is missing, id still holds R.id.name and the message carries that resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
