/*
 * Carries the four sorted contact groups that NewConversationInteractor returns; shared defaults
 * to empty.
 */
package com.dortevik.android.asl.messaging.conversation

import com.dortevik.android.asl.models.Contact

data class SuggestionResult(
    val favorites: List<Contact>,
    val extensions: List<Contact>,
    val personal: List<Contact>,
    val shared: List<Contact> = emptyList()
)
