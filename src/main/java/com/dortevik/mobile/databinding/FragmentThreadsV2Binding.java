/*
 * Holds typed references to the eleven views of the threads screen layout, so callers don't have
 * to look each view up again. Both inflate overloads inflate the layout and then pass its root to
 * bind; a caller holding an already inflated view can call bind directly. bind looks up each
 * required view in a fixed order. It either builds the binding with all of them or throws on the
 * first one that is absent, so an instance never holds a null field. getRoot returns the
 * CoordinatorLayout at the top of the layout.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;
import com.dortevik.mobile.v2.recent.view.media.CustomBadgeButton;

public final class FragmentThreadsV2Binding implements ViewBinding {
  /**
   * The layout's root is kept private and exposed only through getRoot. It is typed as
   * CoordinatorLayout because bind casts the root to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout noContent;

  @NonNull
  public final ImageView noContentIv;

  @NonNull
  public final TextView noContentTv;

  @NonNull
  public final LinearLayout offlineLayout;

  @NonNull
  public final TextView reasonDescription;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final CustomBadgeButton scheduleMsg;

  @NonNull
  public final RecyclerView threadsList;

  @NonNull
  public final SwipeStateRefreshLayout threadsSwiper;

  @NonNull
  public final MaterialButton tryAgain;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private FragmentThreadsV2Binding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull LinearLayout noContent,
      @NonNull ImageView noContentIv, @NonNull TextView noContentTv,
      @NonNull LinearLayout offlineLayout, @NonNull TextView reasonDescription,
      @NonNull MaterialButton refreshBtn, @NonNull CustomBadgeButton scheduleMsg,
      @NonNull RecyclerView threadsList, @NonNull SwipeStateRefreshLayout threadsSwiper,
      @NonNull MaterialButton tryAgain) {
    this.rootView = rootView;
    this.fab = fab;
    this.noContent = noContent;
    this.noContentIv = noContentIv;
    this.noContentTv = noContentTv;
    this.offlineLayout = offlineLayout;
    this.reasonDescription = reasonDescription;
    this.refreshBtn = refreshBtn;
    this.scheduleMsg = scheduleMsg;
    this.threadsList = threadsList;
    this.threadsSwiper = threadsSwiper;
    this.tryAgain = tryAgain;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThreadsV2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout params from, and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThreadsV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false even when attaching, so the inflater returns the layout's
    // own root rather than the parent. The parent, if given, still supplies layout params, and the
    // root is added by hand below.
    View root = inflater.inflate(R.layout.fragment_threads_v2, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThreadsV2Binding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; reaching the return
    // means all eleven views were found.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_content;
      LinearLayout noContent = ViewBindings.findChildViewById(rootView, id);
      if (noContent == null) {
        break missingId;
      }

      id = R.id.no_content_iv;
      ImageView noContentIv = ViewBindings.findChildViewById(rootView, id);
      if (noContentIv == null) {
        break missingId;
      }

      id = R.id.no_content_tv;
      TextView noContentTv = ViewBindings.findChildViewById(rootView, id);
      if (noContentTv == null) {
        break missingId;
      }

      id = R.id.offline_layout;
      LinearLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineLayout == null) {
        break missingId;
      }

      id = R.id.reason_description;
      TextView reasonDescription = ViewBindings.findChildViewById(rootView, id);
      if (reasonDescription == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.schedule_msg;
      CustomBadgeButton scheduleMsg = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMsg == null) {
        break missingId;
      }

      id = R.id.threads_list;
      RecyclerView threadsList = ViewBindings.findChildViewById(rootView, id);
      if (threadsList == null) {
        break missingId;
      }

      id = R.id.threads_swiper;
      SwipeStateRefreshLayout threadsSwiper = ViewBindings.findChildViewById(rootView, id);
      if (threadsSwiper == null) {
        break missingId;
      }

      id = R.id.try_again;
      MaterialButton tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CoordinatorLayout; any other root type fails here
      // with a ClassCastException.
      return new FragmentThreadsV2Binding((CoordinatorLayout) rootView, fab, noContent, noContentIv,
          noContentTv, offlineLayout, reasonDescription, refreshBtn, scheduleMsg, threadsList,
          threadsSwiper, tryAgain);
    }
    // Reached only by a break. For example, if fab and no_content resolve but no_content_iv does
    // not, id still holds R.id.no_content_iv, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
