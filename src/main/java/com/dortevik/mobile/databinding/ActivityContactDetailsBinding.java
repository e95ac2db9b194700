/*
 * Holds typed references to the views of the activity_contact_details layout, so callers can reach
 * them without repeated id lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each required child by id, wraps the view under
 * top_options_container in its own nested binding, and passes everything to the private
 * constructor. A missing view stops binding with a NullPointerException naming the first absent
 * id. Fields are final and set once, so they refer to the tree that was bound and are never
 * refreshed.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.views.UserPresenceView;

public final class ActivityContactDetailsBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; it is the same object as the
   * public root field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialCardView callsContainer;

  @NonNull
  public final View callsDivider;

  @NonNull
  public final RecyclerView callsRecyclerView;

  @NonNull
  public final MaterialCardView cardviewCalls;

  @NonNull
  public final CardView cardviewNumbers;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final TextView contactType;

  @NonNull
  public final LinearLayout dndToolbar;

  @NonNull
  public final UserPresenceView mattermostUserPresence;

  @NonNull
  public final FragmentContainerView miniPlayerFragment;

  @NonNull
  public final ProgressBar numbersProgress;

  @NonNull
  public final RecyclerView recyclerViewNumbers;

  /**
   * Not looked up by id: bind casts the view it received to this type, so this always refers to
   * the same view that getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final FrameLayout slidingPanel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A nested binding rather than a plain view, built in bind from the view found under
   * R.id.top_options_container.
   */
  @NonNull
  public final LayoutContactDetailsOptionsBinding topOptionsContainer;

  /**
   * Only bind calls this, after every argument has passed its null check, so the constructor just
   * stores references.
   */
  private ActivityContactDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull MaterialCardView callsContainer,
      @NonNull View callsDivider, @NonNull RecyclerView callsRecyclerView,
      @NonNull MaterialCardView cardviewCalls, @NonNull CardView cardviewNumbers,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull ImageView contactImage,
      @NonNull TextView contactType, @NonNull LinearLayout dndToolbar,
      @NonNull UserPresenceView mattermostUserPresence,
      @NonNull FragmentContainerView miniPlayerFragment, @NonNull ProgressBar numbersProgress,
      @NonNull RecyclerView recyclerViewNumbers, @NonNull CoordinatorLayout root,
      @NonNull FrameLayout slidingPanel, @NonNull Toolbar toolbar,
      @NonNull LayoutContactDetailsOptionsBinding topOptionsContainer) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.callsContainer = callsContainer;
    this.callsDivider = callsDivider;
    this.callsRecyclerView = callsRecyclerView;
    this.cardviewCalls = cardviewCalls;
    this.cardviewNumbers = cardviewNumbers;
    this.collapsingToolbar = collapsingToolbar;
    this.contactImage = contactImage;
    this.contactType = contactType;
    this.dndToolbar = dndToolbar;
    this.mattermostUserPresence = mattermostUserPresence;
    this.miniPlayerFragment = miniPlayerFragment;
    this.numbersProgress = numbersProgress;
    this.recyclerViewNumbers = recyclerViewNumbers;
    this.root = root;
    this.slidingPanel = slidingPanel;
    this.toolbar = toolbar;
    this.topOptionsContainer = topOptionsContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact_details, parent, false);
    // Attaching is done by hand after inflation, so attachToParent true needs a non-null parent,
    // because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // id is set just before each lookup, so a break leaves it on the view that was not found;
    // checks run in a fixed order, e.g. if both contact_image and toolbar are absent, the error
    // names contact_image and toolbar is never searched.
    missingId: {
      id = R.id.appbar;
      // Searches the descendants of rootView for this id and yields null when none matches.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.callsContainer;
      MaterialCardView callsContainer = ViewBindings.findChildViewById(rootView, id);
      if (callsContainer == null) {
        break missingId;
      }

      id = R.id.callsDivider;
      View callsDivider = ViewBindings.findChildViewById(rootView, id);
      if (callsDivider == null) {
        break missingId;
      }

      id = R.id.callsRecyclerView;
      RecyclerView callsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (callsRecyclerView == null) {
        break missingId;
      }

      id = R.id.cardview_calls;
      MaterialCardView cardviewCalls = ViewBindings.findChildViewById(rootView, id);
      if (cardviewCalls == null) {
        break missingId;
      }

      id = R.id.cardview_numbers;
      CardView cardviewNumbers = ViewBindings.findChildViewById(rootView, id);
      if (cardviewNumbers == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.contact_image;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.contact_type;
      TextView contactType = ViewBindings.findChildViewById(rootView, id);
      if (contactType == null) {
        break missingId;
      }

      id = R.id.dnd_toolbar;
      LinearLayout dndToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dndToolbar == null) {
        break missingId;
      }

      id = R.id.mattermost_user_presence;
      UserPresenceView mattermostUserPresence = ViewBindings.findChildViewById(rootView, id);
      if (mattermostUserPresence == null) {
        break missingId;
      }

      id = R.id.miniPlayerFragment;
      FragmentContainerView miniPlayerFragment = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerFragment == null) {
        break missingId;
      }

      id = R.id.numbers_progress;
      ProgressBar numbersProgress = ViewBindings.findChildViewById(rootView, id);
      if (numbersProgress == null) {
        break missingId;
      }

      id = R.id.recyclerViewNumbers;
      RecyclerView recyclerViewNumbers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewNumbers == null) {
        break missingId;
      }

      // Taken from the root by cast instead of looked up, because it is the layout's top-level
      // view; a non-CoordinatorLayout root throws ClassCastException here, and id is left
      // unchanged.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.slidingPanel;
      FrameLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_options_container;
      View topOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (topOptionsContainer == null) {
        break missingId;
      }
      // The nested bind receives only the found container view; anything it throws comes from that
      // call, not from this block's id reporting.
      LayoutContactDetailsOptionsBinding topOptionsContainerBinding = LayoutContactDetailsOptionsBinding.bind(topOptionsContainer);

      // rootView is passed twice, as the private root and as the public root field.
      return new ActivityContactDetailsBinding((CoordinatorLayout) rootView, appbar, callsContainer,
          callsDivider, callsRecyclerView, cardviewCalls, cardviewNumbers, collapsingToolbar,
          contactImage, contactType, dndToolbar, mattermostUserPresence, miniPlayerFragment,
          numbersProgress, recyclerViewNumbers, root, slidingPanel, toolbar,
          topOptionsContainerBinding);
    }
    // Reached only through a break; getResourceName turns the numeric id into its package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException although nothing was dereferenced, so code catching a
    // missing-view failure must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
