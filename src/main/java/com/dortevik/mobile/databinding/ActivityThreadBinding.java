/*
 * Binds the views of the thread screen layout to typed fields. inflate creates the tree from
 * R.layout.activity_thread and hands its root to bind. bind looks up ten children by id in a fixed
 * order and throws a NullPointerException naming the first one that is absent. The toolbar child
 * is not kept as a plain view but wrapped in a nested ToolbarBinding. mainContent is the root
 * itself rather than a looked-up child. Every field is assigned once in the private constructor.
 */
package com.dortevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.messaging.search.CustomSearchView;

public final class ActivityThreadBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts it to ConstraintLayout both here and for mainContent, so
   * another root type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton addContactToGroupButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageButton inputTypeButton;

  /**
   * Holds the nested binding that ToolbarBinding.bind builds from the view with id layout_toolbar,
   * not that view itself.
   */
  @NonNull
  public final ToolbarBinding layoutToolbar;

  /**
   * Refers to the same object as rootView, because bind assigns the cast root here instead of
   * searching for an id.
   */
  @Nullable
  public final ConstraintLayout mainContent;

  @NonNull
  public final FragmentContainerView miniPlayerFragment;

  @NonNull
  public final CustomSearchView remoteNumberField;

  @NonNull
  public final LinearLayout searchViewContainer;

  /**
   * Typed as a plain View, so any view class carrying this id is accepted.
   */
  @NonNull
  public final View searchViewDivider;

  @NonNull
  public final FrameLayout slidingPanel;

  @NonNull
  public final FrameLayout threadFragmentContainer;

  private ActivityThreadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton addContactToGroupButton, @NonNull LinearLayout container,
      @NonNull ImageButton inputTypeButton, @NonNull ToolbarBinding layoutToolbar,
      @Nullable ConstraintLayout mainContent, @NonNull FragmentContainerView miniPlayerFragment,
      @NonNull CustomSearchView remoteNumberField, @NonNull LinearLayout searchViewContainer,
      @NonNull View searchViewDivider, @NonNull FrameLayout slidingPanel,
      @NonNull FrameLayout threadFragmentContainer) {
    this.rootView = rootView;
    this.addContactToGroupButton = addContactToGroupButton;
    this.container = container;
    this.inputTypeButton = inputTypeButton;
    this.layoutToolbar = layoutToolbar;
    this.mainContent = mainContent;
    this.miniPlayerFragment = miniPlayerFragment;
    this.remoteNumberField = remoteNumberField;
    this.searchViewContainer = searchViewContainer;
    this.searchViewDivider = searchViewDivider;
    this.slidingPanel = slidingPanel;
    this.threadFragmentContainer = threadFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root to parent only when asked. attachToParent true
    // with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThreadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found. The
    // exception below reads it.
    missingId: {
      id = R.id.add_contact_to_group_button;
      ImageButton addContactToGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (addContactToGroupButton == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.input_type_button;
      ImageButton inputTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (inputTypeButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar;
      View layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }
      // Runs right after the toolbar lookup succeeds, so anything ToolbarBinding.bind throws
      // surfaces before the remaining views are checked.
      ToolbarBinding binding_layoutToolbar = ToolbarBinding.bind(layoutToolbar);

      // Needs no lookup or null check. id still holds R.id.layout_toolbar here, which cannot be
      // misreported because every later break first assigns its own id.
      ConstraintLayout mainContent1 = (ConstraintLayout) rootView;

      id = R.id.miniPlayerFragment;
      FragmentContainerView miniPlayerFragment = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerFragment == null) {
        break missingId;
      }

      id = R.id.remote_number_field;
      CustomSearchView remoteNumberField = ViewBindings.findChildViewById(rootView, id);
      if (remoteNumberField == null) {
        break missingId;
      }

      id = R.id.search_view_container;
      LinearLayout searchViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchViewContainer == null) {
        break missingId;
      }

      id = R.id.search_view_divider;
      View searchViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (searchViewDivider == null) {
        break missingId;
      }

      id = R.id.slidingPanel;
      FrameLayout slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }

      id = R.id.thread_fragment_container;
      FrameLayout threadFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (threadFragmentContainer == null) {
        break missingId;
      }

      return new ActivityThreadBinding((ConstraintLayout) rootView, addContactToGroupButton,
          container, inputTypeButton, binding_layoutToolbar, mainContent1, miniPlayerFragment,
          remoteNumberField, searchViewContainer, searchViewDivider, slidingPanel,
          threadFragmentContainer);
    }
    // Example: if search_view_container is missing, the six earlier lookups succeed and the
    // message names search_view_container. slidingPanel and thread_fragment_container are then
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
