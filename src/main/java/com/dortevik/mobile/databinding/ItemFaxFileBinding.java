/*
 * Binds the item_fax_file row: two text views and an image view under a LinearLayout root. inflate
 * creates the row and passes it to bind. bind finds the three children by id, in order, and either
 * builds the binding or throws a NullPointerException naming the first id it could not find.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * A file attached to a fax: its name, its size and page count or why it can't be sent, and a delete button.
 */
public final class ItemFaxFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileInfo;

  @NonNull
  public final ImageView deleteButton;

  /**
   * Private; bind is the only caller, so no field can be null.
   */
  private ItemFaxFileBinding(@NonNull LinearLayout rootView, @NonNull TextView fileName, @NonNull TextView fileInfo, @NonNull ImageView deleteButton) {
    this.rootView = rootView;
    this.fileName = fileName;
    this.fileInfo = fileInfo;
    this.deleteButton = deleteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFaxFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFaxFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the row take layout params from the parent
    // without being added to it; the addView below attaches it only on request.
    View root = inflater.inflate(R.layout.item_fax_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFaxFileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.file_name;
      // Children are looked up by id under rootView, at any depth, not on rootView itself.
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_info;
      TextView fileInfo = ViewBindings.findChildViewById(rootView, id);
      if (fileInfo == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // A row whose root is not a LinearLayout fails this cast.
      return new ItemFaxFileBinding((LinearLayout) rootView, fileName, fileInfo, deleteButton);
    }
    // getResourceName turns the failed id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
