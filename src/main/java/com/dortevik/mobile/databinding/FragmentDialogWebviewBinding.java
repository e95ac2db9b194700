/*
 * Gives typed access to the web-page sheet's layout. Both inflate overloads end in bind, which
 * finds the title TextView and then the WebView by id under a LinearLayout root and stores them in
 * final fields. A binding exists only when both views were found, so holders can use its fields
 * without null checks; otherwise bind throws instead of returning.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

/**
 * Holds the views of the web page bottom sheet (WebViewFragmentDialog): its title and the web view.
 */
public final class FragmentDialogWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView webviewTitle;

  @NonNull
  public final WebView webviewView;

  private FragmentDialogWebviewBinding(@NonNull LinearLayout rootView, @NonNull TextView webviewTitle, @NonNull WebView webviewView) {
    this.rootView = rootView;
    this.webviewTitle = webviewTitle;
    this.webviewView = webviewView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach off and then added by hand, so bind gets the same root either
    // way; attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_dialog_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogWebviewBinding bind(@NonNull View rootView) {
    // Ids are checked in field order; the error names the first missing view.
    int id;
    missingId: {
      id = R.id.webview_title;
      TextView webviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (webviewTitle == null) {
        break missingId;
      }

      id = R.id.webview_view;
      WebView webviewView = ViewBindings.findChildViewById(rootView, id);
      if (webviewView == null) {
        break missingId;
      }

      return new FragmentDialogWebviewBinding((LinearLayout) rootView, webviewTitle, webviewView);
    }
    // Reached only by a break, with id still set to the lookup that failed: if the title is found
    // but the web view is not, the message gives the resource name of webview_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
