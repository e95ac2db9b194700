package com.dortevik.android.asl.dto

import com.dortevik.android.asl.models.ContactModel

/**
 * What is known about the other party when a call starts: the name to show ([contactName], the
 * number itself when no contact matches) and the matching contact, if any.
 */
data class CallInitialInfoDto(
    val contactName: String,
    val contact: ContactModel?
)
