/*
 * Binds the views of the thread details layout to typed fields. inflate builds the tree from
 * R.layout.activity_thread_details and passes its root to bind. bind searches for eight children
 * by id in a fixed order: toolbar, mini player container, sliding panel, contacts list, bottom
 * block, two menu options and a divider. It throws a NullPointerException naming the first child
 * that is absent. The toolbar is wrapped in a nested ToolbarBinding, and mainContent is the root
 * itself rather than a looked-up child.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.MenuOptionView;

public final class ActivityThreadDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding built from the view with id layout_toolbar, not that view.
   */
  @NonNull
  public final ToolbarBinding layoutToolbar;

  /**
   * Refers to the same object as rootView; bind assigns the cast root instead of looking up an id.
   */
  @Nullable
  public final ConstraintLayout mainContent;

  @NonNull
  public final FragmentContainerView miniPlayerFragment;

  @NonNull
  public final FrameLayout slidingPanel;

  /**
   * This class only binds the list; it sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView threadContactsList;

  @NonNull
  public final LinearLayout threadDetailsBottomBlock;

  @NonNull
  public final MenuOptionView threadDetailsOptionAddPeople;

  @NonNull
  public final MenuOptionView threadDetailsOptionDelete;

  /**
   * Typed as a plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View threadDetailsOptionDivider;

  private ActivityThreadDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding layoutToolbar, @Nullable ConstraintLayout mainContent,
      @NonNull FragmentContainerView miniPlayerFragment, @NonNull FrameLayout slidingPanel,
      @NonNull RecyclerView threadContactsList, @NonNull LinearLayout threadDetailsBottomBlock,
      @NonNull MenuOptionView threadDetailsOptionAddPeople,
      @NonNull MenuOptionView threadDetailsOptionDelete, @NonNull View threadDetailsOptionDivider) {
    this.rootView = rootView;
    this.layoutToolbar = layoutToolbar;
    this.mainContent = mainContent;
    this.miniPlayerFragment = miniPlayerFragment;
    this.slidingPanel = slidingPanel;
    this.threadContactsList = threadContactsList;
    this.threadDetailsBottomBlock = threadDetailsBottomBlock;
    this.threadDetailsOptionAddPeople = threadDetailsOptionAddPeople;
    this.threadDetailsOptionDelete = threadDetailsOptionDelete;
    this.threadDetailsOptionDivider = threadDetailsOptionDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThreadDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThreadDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout parameters; addView attaches
    // when requested. attachToParent true needs a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_thread_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThreadDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the absent view for the
    // exception below.
    missingId: {
      id = R.id.layout_toolbar;
      View layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }
      // Runs as soon as the toolbar view is found, so anything ToolbarBinding.bind throws surfaces
      // before the later lookups run.
      ToolbarBinding binding_layoutToolbar = ToolbarBinding.bind(layoutToolbar);

      // No lookup or null check here. A non-ConstraintLayout root fails with a ClassCastException
      // instead of the missing-view error.
      ConstraintLayout mainContent1 = (ConstraintLayout) rootView;

      id = R.id.miniPlayerFragment;
      FragmentContainerView miniPlayerFragment = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerFragment == null) {
        break missingId;
      }

      id = R.id.slidingPanel;
      FrameLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      id = R.id.thread_contacts_list;
      RecyclerView threadContactsList = ViewBindings.findChildViewById(rootView, id);
      if (threadContactsList == null) {
        break missingId;
      }

      id = R.id.thread_details_bottom_block;
      LinearLayout threadDetailsBottomBlock = ViewBindings.findChildViewById(rootView, id);
      if (threadDetailsBottomBlock == null) {
        break missingId;
      }

      id = R.id.thread_details_option_add_people;
      MenuOptionView threadDetailsOptionAddPeople = ViewBindings.findChildViewById(rootView, id);
      if (threadDetailsOptionAddPeople == null) {
        break missingId;
      }

      id = R.id.thread_details_option_delete;
      MenuOptionView threadDetailsOptionDelete = ViewBindings.findChildViewById(rootView, id);
      if (threadDetailsOptionDelete == null) {
        break missingId;
      }

      id = R.id.thread_details_option_divider;
      View threadDetailsOptionDivider = ViewBindings.findChildViewById(rootView, id);
      if (threadDetailsOptionDivider == null) {
        break missingId;
      }

      return new ActivityThreadDetailsBinding((ConstraintLayout) rootView, binding_layoutToolbar,
          mainContent1, miniPlayerFragment, slidingPanel, threadContactsList,
          threadDetailsBottomBlock, threadDetailsOptionAddPeople, threadDetailsOptionDelete,
          threadDetailsOptionDivider);
    }
    // Example: if thread_details_option_delete is missing, the five lookups before it succeed and
    // the message names it. The divider is then never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
