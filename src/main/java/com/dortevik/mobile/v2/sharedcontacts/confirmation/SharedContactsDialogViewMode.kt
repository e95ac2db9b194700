package com.dortevik.mobile.v2.sharedcontacts.confirmation

/**
 * What the shared contacts dialog shows: the question before a number is added, or the notice
 * that it was added.
 */
enum class SharedContactsDialogViewMode {
    CONFIRMATION,
    SUCCEEDED
}
