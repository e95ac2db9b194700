/*
 * Binds the shared-contacts tutorial: a close mark, three step texts and a confirm button under a
 * LinearLayout root. The inflate overloads inflate the layout and hand its root to bind. bind
 * checks the five ids in order and builds the binding only when all of them resolve. A missing one
 * ends the call with a NullPointerException naming that id, and no partial binding is returned.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dortevik.mobile.R;

/**
 * Holds the views of dialog_fragment_shared_contacts_tutorial: the close mark, the three steps and
 * the button that closes the sheet.
 */
public final class DialogFragmentSharedContactsTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed ImageButton, so a view under close_button must be an ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton closeButton;

  /**
   * The three steps are separate views under separate ids; bind fails if any one of them is
   * absent.
   */
  @NonNull
  public final TextView sharedContactsTutorialStep1;

  @NonNull
  public final TextView sharedContactsTutorialStep2;

  @NonNull
  public final TextView sharedContactsTutorialStep3;

  @NonNull
  public final MaterialButton understoodButton;

  private DialogFragmentSharedContactsTutorialBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton closeButton, @NonNull TextView sharedContactsTutorialStep1,
      @NonNull TextView sharedContactsTutorialStep2, @NonNull TextView sharedContactsTutorialStep3,
      @NonNull MaterialButton understoodButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.sharedContactsTutorialStep1 = sharedContactsTutorialStep1;
    this.sharedContactsTutorialStep2 = sharedContactsTutorialStep2;
    this.sharedContactsTutorialStep3 = sharedContactsTutorialStep3;
    this.understoodButton = understoodButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentSharedContactsTutorialBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means no layout params are taken from any container during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentSharedContactsTutorialBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value, so bind receives the tutorial's own root
    // and not the parent.
    View root = inflater.inflate(R.layout.dialog_fragment_shared_contacts_tutorial, parent, false);
    // Only when this flag is true is the root added to parent; a null parent then throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentSharedContactsTutorialBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Ids are checked from close_button through understood_button; the block breaks at the first
    // absent view and leaves the rest unchecked.
    missingId: {
      id = R.id.close_button;
      // findChildViewById casts its result to the declared type, so a view of another class under
      // this id throws ClassCastException at the assignment.
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.shared_contacts_tutorial_step1;
      TextView sharedContactsTutorialStep1 = ViewBindings.findChildViewById(rootView, id);
      if (sharedContactsTutorialStep1 == null) {
        break missingId;
      }

      id = R.id.shared_contacts_tutorial_step2;
      TextView sharedContactsTutorialStep2 = ViewBindings.findChildViewById(rootView, id);
      if (sharedContactsTutorialStep2 == null) {
        break missingId;
      }

      id = R.id.shared_contacts_tutorial_step3;
      TextView sharedContactsTutorialStep3 = ViewBindings.findChildViewById(rootView, id);
      if (sharedContactsTutorialStep3 == null) {
        break missingId;
      }

      id = R.id.understood_button;
      MaterialButton understoodButton = ViewBindings.findChildViewById(rootView, id);
      if (understoodButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast.
      return new DialogFragmentSharedContactsTutorialBinding((LinearLayout) rootView, closeButton,
          sharedContactsTutorialStep1, sharedContactsTutorialStep2, sharedContactsTutorialStep3,
          understoodButton);
    }
    // id holds the failing id because each break follows its own assignment; getResourceName gives
    // its readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
