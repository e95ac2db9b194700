/*
 * Wraps the voicemail settings layout, whose root is a SwipeRefreshLayout. It holds a fragment
 * container, a greeting row with title and type text, and a GreetingPlayerView. bind looks up the
 * five child views in order and throws on the first one absent. It then reuses the root as the
 * refresher view, so the root is reachable both through getRoot() and through refresher.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.settings.greetings.GreetingPlayerView;

public final class FragmentVoicemailSettingsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final LinearLayout greetingBtn;

  @NonNull
  public final TextView greetingTitle;

  @NonNull
  public final TextView greetingType;

  @NonNull
  public final GreetingPlayerView player;

  /**
   * The same object as rootView; bind sets it from the root rather than finding it by ID.
   */
  @NonNull
  public final SwipeRefreshLayout refresher;

  /**
   * Instances come only from bind, which passes the same view as both rootView and refresher.
   */
  private FragmentVoicemailSettingsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull FragmentContainerView fragmentContainerView, @NonNull LinearLayout greetingBtn,
      @NonNull TextView greetingTitle, @NonNull TextView greetingType,
      @NonNull GreetingPlayerView player, @NonNull SwipeRefreshLayout refresher) {
    this.rootView = rootView;
    this.fragmentContainerView = fragmentContainerView;
    this.greetingBtn = greetingBtn;
    this.greetingTitle = greetingTitle;
    this.greetingType = greetingType;
    this.player = player;
    this.refresher = refresher;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoicemailSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoicemailSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the return value is the layout root; parent only lends
    // layout params until the optional addView below.
    View root = inflater.inflate(R.layout.fragment_voicemail_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoicemailSettingsBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the exception below names the first of the five IDs
    // that was not found.
    int id;
    missingId: {
      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      id = R.id.greeting_btn;
      LinearLayout greetingBtn = ViewBindings.findChildViewById(rootView, id);
      if (greetingBtn == null) {
        break missingId;
      }

      id = R.id.greeting_title;
      TextView greetingTitle = ViewBindings.findChildViewById(rootView, id);
      if (greetingTitle == null) {
        break missingId;
      }

      id = R.id.greeting_type;
      TextView greetingType = ViewBindings.findChildViewById(rootView, id);
      if (greetingType == null) {
        break missingId;
      }

      id = R.id.player;
      GreetingPlayerView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      // The root is not searched for by ID but cast directly, so a root of any other type fails
      // here with a ClassCastException.
      SwipeRefreshLayout refresher = (SwipeRefreshLayout) rootView;

      return new FragmentVoicemailSettingsBinding((SwipeRefreshLayout) rootView,
          fragmentContainerView, greetingBtn, greetingTitle, greetingType, player, refresher);
    }
    // Only the five looked-up IDs can appear here, since refresher needs no lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
