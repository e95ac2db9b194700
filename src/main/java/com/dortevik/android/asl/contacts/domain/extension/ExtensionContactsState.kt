package com.dortevik.android.asl.contacts.domain.extension

import com.dortevik.android.asl.models.Contact

/**
 * The company extensions held by the extension manager.
 */
sealed class ExtensionContactsState {
    object NotInitialised : ExtensionContactsState()
    object Loading : ExtensionContactsState()
    data class ExtensionsReady(val extensions: List<Contact.Extension>) : ExtensionContactsState()
}

/**
 * The held extensions; empty until they are ready.
 */
fun ExtensionContactsState.getExtensions(): List<Contact.Extension> =
    (this as? ExtensionContactsState.ExtensionsReady)?.extensions ?: emptyList()
