package com.dortevik.android.asl.chat.repository

import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel

// An empty message removes the stored draft for the channel; otherwise the draft is stored.
suspend fun MattermostChatManager.saveDraftOrRemove(
  message: String,
  channelId: String,
  draft: MessageDraftDomainModel
) {
  // Only a zero-length message removes the draft; whitespace-only text is still stored.
  if (message.isEmpty()) {
    userRepo.removeUserMMDraft(getCurrentUserCredentials().userId, channelId)
  } else {
    userRepo.createUserMMDraft(draft)
  }
}
