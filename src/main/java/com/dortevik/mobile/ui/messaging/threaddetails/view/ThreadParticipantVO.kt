/*
 * Models the participants list: a SectionVO titles a group of ParticipantVO rows, each with a
 * nullable contact and display flags.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.view

import com.dortevik.android.asl.models.Contact

sealed class ThreadParticipantVO {
    class SectionVO(val title: String, val items: List<ParticipantVO>) : ThreadParticipantVO()
    class ParticipantVO(
        val contact: Contact?,
        val showActions: Boolean,
        val isDeleted: Boolean,
        val isYouContact: Boolean,
    ) : ThreadParticipantVO()
}
