/*
 * Binds the voicemail screen's box selector and the container for that box's voicemails under a
 * LinearLayout root. bind looks up both views by id, the selector first, and throws naming the
 * first one missing. The container is bound only as a FrameLayout, so whatever it holds is placed
 * in it elsewhere.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.CategorySelectorView;

/**
 * Voicemail: the box shown, which opens the list of boxes, above the voicemails of that box.
 */
public final class FragmentBoxesVoicemailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's CategorySelectorView, so the view under box_selector must be of that class.
   */
  @NonNull
  public final CategorySelectorView boxSelector;

  @NonNull
  public final FrameLayout voicemailsContainer;

  private FragmentBoxesVoicemailsBinding(@NonNull LinearLayout rootView, @NonNull CategorySelectorView boxSelector, @NonNull FrameLayout voicemailsContainer) {
    this.rootView = rootView;
    this.boxSelector = boxSelector;
    this.voicemailsContainer = voicemailsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBoxesVoicemailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the root is left unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBoxesVoicemailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_boxes_voicemails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBoxesVoicemailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // If both views are absent, only box_selector is reported, because it is checked first.
    missingId: {
      id = R.id.box_selector;
      // The generic result is cast to CategorySelectorView at this assignment; a view of another
      // class throws ClassCastException.
      CategorySelectorView boxSelector = ViewBindings.findChildViewById(rootView, id);
      if (boxSelector == null) {
        break missingId;
      }

      id = R.id.voicemails_container;
      FrameLayout voicemailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (voicemailsContainer == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast.
      return new FragmentBoxesVoicemailsBinding((LinearLayout) rootView, boxSelector, voicemailsContainer);
    }
    // Only a break reaches this line, with id still set to the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
