/*
 * Wraps the fragment_call_recording layout so callers reach its nine named child views through
 * final fields instead of repeated lookups. Callers either inflate the layout, which then hands
 * the new tree to bind, or call bind on a tree they already have. bind resolves every child in a
 * fixed order and builds the holder only when all of them are found. The root must be a
 * ConstraintLayout because bind casts it, and after construction no further lookups happen.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;

public final class FragmentCallRecordingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateClear;

  @NonNull
  public final FrameLayout dateLayout;

  @NonNull
  public final TextView dateRange;

  @NonNull
  public final LinearLayout noContent;

  @NonNull
  public final ImageView noContentIv;

  @NonNull
  public final TextView noContentTv;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final TextView searchNoResults;

  private FragmentCallRecordingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateClear, @NonNull FrameLayout dateLayout, @NonNull TextView dateRange,
      @NonNull LinearLayout noContent, @NonNull ImageView noContentIv,
      @NonNull TextView noContentTv, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout refresher, @NonNull TextView searchNoResults) {
    this.rootView = rootView;
    this.dateClear = dateClear;
    this.dateLayout = dateLayout;
    this.dateRange = dateRange;
    this.noContent = noContent;
    this.noContentIv = noContentIv;
    this.noContentTv = noContentTv;
    this.recycler = recycler;
    this.refresher = refresher;
    this.searchNoResults = searchNoResults;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the layout params be resolved against parent while
    // attachment is left to the explicit addView below. attachToParent true with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_call_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallRecordingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      // Each id is assigned before its lookup so that a break leaves id holding the ID that
      // failed. If date_clear and recycler are both absent, date_clear is reported because it is
      // checked first.
      id = R.id.date_clear;
      TextView dateClear = ViewBindings.findChildViewById(rootView, id);
      if (dateClear == null) {
        break missingId;
      }

      id = R.id.date_layout;
      FrameLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_range;
      TextView dateRange = ViewBindings.findChildViewById(rootView, id);
      if (dateRange == null) {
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

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refresher;
      SwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
      if (refresher == null) {
        break missingId;
      }

      id = R.id.search_no_results;
      TextView searchNoResults = ViewBindings.findChildViewById(rootView, id);
      if (searchNoResults == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout, even when
      // every child was found.
      return new FragmentCallRecordingBinding((ConstraintLayout) rootView, dateClear, dateLayout,
          dateRange, noContent, noContentIv, noContentTv, recycler, refresher, searchNoResults);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its qualified name,
    // ending in id/date_range for example, so the message names the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
