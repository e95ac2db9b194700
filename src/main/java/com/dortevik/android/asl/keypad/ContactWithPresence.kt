/*
 * Pairs a contact with a presence status, which falls back to UserPresence.EMPTY when none is
 * supplied.
 */
package com.dortevik.android.asl.keypad

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.UserPresence

class ContactWithPresence(
    val contact: Contact,
    val presenceStatus: UserPresence = UserPresence.EMPTY)
