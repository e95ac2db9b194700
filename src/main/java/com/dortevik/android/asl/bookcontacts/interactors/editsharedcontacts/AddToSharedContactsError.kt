/*
 * Reasons carried by NotAllowed when a number cannot join the shared contacts.
 */
package com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts

enum class AddToSharedContactsError {
    ALREADY_SHARED_ERROR,
    BLOCKED_NUMBER_ERROR,
    COMPANY_NUMBER_ERROR
}
