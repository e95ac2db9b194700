/*
 * Binds the attachment list layout: a ConstraintLayout root holding an error text, a floating
 * action button and a RecyclerView. inflate creates the layout and delegates to bind, which finds
 * the three children by ID and throws with the resource name of the first one absent.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.mobile.R;

public final class FragmentFaxesSendFilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attachmentError;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView recycler;

  private FragmentFaxesSendFilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attachmentError, @NonNull FloatingActionButton fab,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.attachmentError = attachmentError;
    this.fab = fab;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaxesSendFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller is responsible for putting getRoot() into a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaxesSendFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation makes the inflater return the layout root rather than the parent.
    // Attaching, if requested, goes through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_faxes_send_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaxesSendFilesBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups run as attachment_error, fab, recycler. If both fab and recycler are absent, the
    // message names fab.
    missingId: {
      id = R.id.attachment_error;
      TextView attachmentError = ViewBindings.findChildViewById(rootView, id);
      if (attachmentError == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all three children have been found.
      return new FragmentFaxesSendFilesBinding((ConstraintLayout) rootView, attachmentError, fab,
          recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
