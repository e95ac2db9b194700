package com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts

/**
 * Whether a number may be added to the shared contacts, and why not when it may not.
 */
sealed class AbilityToAddSharedContact {
    object Allowed : AbilityToAddSharedContact()
    data class NotAllowed(val error: AddToSharedContactsError) : AbilityToAddSharedContact()
}
