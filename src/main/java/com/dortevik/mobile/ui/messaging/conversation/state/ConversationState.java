/*
 * Base of every conversation screen state. It holds the shared contact limit of 10 and the hooks a
 * controller calls when a state starts, finishes or is cancelled. Each subclass supplies its
 * title, its fragment arguments and tag, and its search view setup.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import android.content.Context;
import android.os.Bundle;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.ui.messaging.conversation.ConversationController;
import com.dortevik.mobile.ui.messaging.search.CustomizableSearchView;

import java.util.Map;

public abstract class ConversationState {

  /**
   * 0 is never a valid Android resource id, so it marks a state without a title.
   */
  static final int INVALID_TITLE_RESID = 0;

  ConversationState() {
  }

  public String getTitle(Context ctx) {
    final int title = getTitleResId();
    // For example, ConversationViewState returns 0 and gets an empty title.
    return title == INVALID_TITLE_RESID ? "" : ctx.getString(title);
  }

  abstract int getTitleResId();

  public abstract Bundle getFragmentArgs();

  public abstract String getFragmentTag();

  public abstract void setupContactsView(CustomizableSearchView searchView);

  public void onCreate(ConversationController controller) {
    controller.setMaxContacts(10);
  }

  public void onFinish(ConversationController controller) {
    // Finishing and cancelling both restore the limit of 10, which subclasses may lower in
    // onCreate.
    finalizeState(controller);
  }

  public void onCancel(ConversationController controller) {
    finalizeState(controller);
  }

  private void finalizeState(ConversationController controller) {
    controller.setMaxContacts(10);
  }

  public Map<String, ContactModel> getFixedContacts() {
    // null means no contacts are fixed; AddPeopleState overrides this.
    return null;
  }

  public boolean shouldSelectContact(String key, ContactModel contact) {
    // By default every contact may be selected.
    return true;
  }
}
