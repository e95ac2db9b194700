/*
 * Gives typed access to the fragment_vote_on layout, whose root frame holds one WebView. inflate
 * builds the layout and hands its root to bind. bind looks up the web view and throws a
 * NullPointerException naming web_view if it is absent.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the view of the vote-on-next-features screen: the web view that shows the vote page.
 */
public final class FragmentVoteOnBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  /**
   * Reached only through bind, so webView is never null.
   */
  private FragmentVoteOnBinding(@NonNull FrameLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoteOnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the returned root stays detached and gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoteOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated view, not the parent, comes back; if attaching is
    // asked for, the addView below does it.
    View root = inflater.inflate(R.layout.fragment_vote_on, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoteOnBinding bind(@NonNull View rootView) {
    // Ids are checked in field order; the error names the first missing view.
    int id;
    missingId: {
      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // bind expects the FrameLayout root of this layout; passing a child view or a different root
      // type fails this cast.
      return new FragmentVoteOnBinding((FrameLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
