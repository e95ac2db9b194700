/*
 * Binds the custom_two_simple_text layout, whose LinearLayout root also carries the id behind the
 * layout field, to final fields for the root, a title and a subtitle. inflate builds the tree,
 * then bind casts the root and looks up the two text views. A binding is constructed only when
 * both are present.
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

public final class CustomTwoSimpleTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView. The root itself carries this id, and the child lookup only
   * searches below the root, so bind fills this field by casting rather than by lookup.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  private CustomTwoSimpleTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.layout = layout;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomTwoSimpleTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomTwoSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.custom_two_simple_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomTwoSimpleTextBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException even when both text views exist.
      LinearLayout layout = (LinearLayout) rootView;

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CustomTwoSimpleTextBinding((LinearLayout) rootView, layout, subTitle, title);
    }
    // For example, when sub_title and title are both absent, sub_title is checked first, so id
    // still equals R.id.sub_title and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
