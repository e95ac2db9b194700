package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

/**
 * How the add to shared contacts screen gets its number: picked from a contact's numbers, or
 * typed in by the user.
 */
enum class AddToSharedContactsViewMode {
    SELECT_NUMBER,
    ENTER_NUMBER
}
