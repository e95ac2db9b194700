/*
 * Creates each conversation state from its arguments, so callers outside this package can reach
 * the package-private constructors of the preview, view and add-people states. Each call returns a
 * new instance.
 */
package com.dortevik.mobile.ui.messaging.conversation.state;

import com.dortevik.android.asl.models.ContactModel;

import java.util.Map;

public class ConversationStateFactory {

  public ConversationStateFactory() {
  }

  public ConversationState newConversation() {
    return new NewConversationState();
  }

  public ConversationState newGroupConversation(boolean isConfirmEnabled) {
    return new NewGroupConversationState(isConfirmEnabled);
  }

  public ConversationState conversationPreview(Map<String, ContactModel> contactModels, boolean requestMsgFocus) {
    // contactModels must not be null, because the preview state copies it into a HashMap.
    return new ConversationPreviewState(contactModels, requestMsgFocus);
  }

  public ConversationState conversationView(Map<String, ContactModel> contacts, String notificationType, boolean requestMsgFocus) {
    // The contact map is stored as given, without a copy, and notificationType may be null.
    return new ConversationViewState(contacts, notificationType, requestMsgFocus);
  }

  public ConversationState addPeople(boolean isConfirmEnabled,  Map<String, ContactModel> existingContacts) {
    // existingContacts may be null, which means no one is in the group yet.
    return new AddPeopleState(isConfirmEnabled, existingContacts);
  }
}
