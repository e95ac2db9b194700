/*
 * Shared base for states that start a new conversation or add people to one. It carries the
 * confirm flag into the fragment arguments, uses the new-conversation fragment tag, and shows the
 * search view without its selection UI. Subclasses decide through isEmptyContainerRequired whether
 * onCreate clears the container.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.os.Bundle;

import com.dortevik.mobile.ui.messaging.ThreadFragmentFactory;
import com.dortevik.mobile.ui.messaging.conversation.ConversationController;
import com.dortevik.mobile.ui.messaging.search.CustomizableSearchView;

import org.parceler.ParcelProperty;

abstract class BaseNewConversationState extends ConversationState {

  static final String PROPERTY_IS_CONFIRM_ENABLED = "isConfirmEnabled";

  @ParcelProperty(PROPERTY_IS_CONFIRM_ENABLED)
  private final boolean mIsConfirmEnabled;

  BaseNewConversationState(boolean isConfirmEnabled) {
    mIsConfirmEnabled = isConfirmEnabled;
  }

  @Override
  public void onCreate(ConversationController controller) {
    super.onCreate(controller);
    // Runs after the base onCreate has set the limit to 10.
    if (isEmptyContainerRequired()) {
      controller.clear(true);
    }
  }

  @Override
  public Bundle getFragmentArgs() {
    // Starts a fresh bundle, and subclasses add their own keys to the one returned.
    Bundle bundle = new Bundle();
    bundle.putBoolean("extra_confirm_enable", mIsConfirmEnabled);
    return bundle;
  }

  @Override
  public String getFragmentTag() {
    return ThreadFragmentFactory.NEW_CONVERSATION_TAG;
  }

  @Override
  public void setupContactsView(CustomizableSearchView searchView) {
    searchView.updateVisibility(true);
    searchView.setContactSelectionUI(false);
  }

  abstract boolean isEmptyContainerRequired();
}
