/*
 * These are the thread member results: a personal box pairs you with participants, and a shared
 * box pairs recipients with owners.
 */
package com.dortevik.android.asl.messaging.thread.models

import com.dortevik.android.asl.models.Contact

sealed class ThreadMembers {
    class MembersPersonalBox(val you: Contact, val participants: List<Contact>): ThreadMembers()
    class MembersSharedBox(val recipients: List<Contact>, val owners: Owners): ThreadMembers() {
        class Owners(val you: Contact, val extensions: List<Contact.Extension>, val deleted: List<String>)
    }
}
