/*
 * Binds the scheduled-messages layout to three typed fields under a FrameLayout root: a
 * SwipeRefreshLayout, the RecyclerView of threads and a no-content TextView. inflate passes the
 * new root to bind, which looks them up in that order and returns a binding only when all three
 * exist. Each lookup starts from rootView, so none depends on where the others sit in the tree.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dortevik.mobile.R;

/**
 * Holds the views of fragment_schedule_messages, the list of threads with scheduled messages.
 */
public final class FragmentScheduleMessagesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Held separately from scheduleMsgList; scheduleMsgList is resolved from rootView, not from this
   * layout, so it is found wherever it sits in the tree.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final RecyclerView scheduleMsgList;

  @NonNull
  public final TextView noContent;

  /**
   * Private; instances exist only once all three views have been found.
   */
  private FragmentScheduleMessagesBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout refresh, @NonNull RecyclerView scheduleMsgList, @NonNull TextView noContent) {
    this.rootView = rootView;
    this.refresh = refresh;
    this.scheduleMsgList = scheduleMsgList;
    this.noContent = noContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens here rather than in inflate, so a true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_schedule_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleMessagesBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    missingId: {
      // The refresh layout is checked first, so if it and the list are both absent the error names
      // refresh.
      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.schedule_msg_list;
      RecyclerView scheduleMsgList = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMsgList == null) {
        break missingId;
      }

      id = R.id.no_content;
      TextView noContent = ViewBindings.findChildViewById(rootView, id);
      if (noContent == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentScheduleMessagesBinding((FrameLayout) rootView, refresh, scheduleMsgList, noContent);
    }
    // For example, with refresh and the list present but no_content missing, id is R.id.no_content
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
