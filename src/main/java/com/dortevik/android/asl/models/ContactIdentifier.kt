package com.dortevik.android.asl.models

/**
 * Identifies a device contact the way ContactsContract does: its row id together with its lookup
 * key. Data rows of one contact share both, so it serves as the key that merges them.
 */
data class ContactIdentifier(
    val contactId: Long,
    val lookUpKey: String
)
