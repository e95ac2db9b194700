/*
 * Maps the domain thread members onto the view objects the details screen lists. Each domain box
 * kind goes to its matching subclass, and each member is wrapped in a ParticipantVO whose three
 * flags differ by role. No branch of the mapping produces Empty.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.viewmodel

import com.dortevik.android.asl.messaging.thread.models.ThreadMembers
import com.dortevik.mobile.ui.messaging.threaddetails.view.ThreadParticipantVO

/**
 * The members of a thread as the details screen lists them: nothing yet, the recipients of a
 * personal box, or the recipients and owners of a shared box.
 */
sealed class ThreadMembersVO {

    object Empty : ThreadMembersVO()

    class MembersPersonalBox(
        val recipients: List<ThreadParticipantVO.ParticipantVO>
    ) : ThreadMembersVO()

    class MembersSharedBox(
        val recipients: List<ThreadParticipantVO.ParticipantVO>,
        val owners: List<ThreadParticipantVO.ParticipantVO>
    ) : ThreadMembersVO()
}

fun ThreadMembers.toThreadMembersVO(): ThreadMembersVO = when (this) {
    is ThreadMembers.MembersPersonalBox -> {
        val participants = mutableListOf<ThreadParticipantVO.ParticipantVO>().apply {
            // You always come first, and in this mapping you are the only entry with the last flag
            // set.
            add(ThreadParticipantVO.ParticipantVO(this@toThreadMembersVO.you, false, false, true))
            addAll(this@toThreadMembersVO.participants.map { ThreadParticipantVO.ParticipantVO(it, true, false, false) })
        }
        ThreadMembersVO.MembersPersonalBox(participants)
    }
    is ThreadMembers.MembersSharedBox -> {
        // Recipients get the same flags as the personal-box participants, so both box kinds show
        // them alike.
        val participants = this.recipients.map { ThreadParticipantVO.ParticipantVO(it, true, false, false) }
        val owners = mutableListOf<ThreadParticipantVO.ParticipantVO>().apply {
            // Owners list you first, then extensions with every flag clear.
            add(ThreadParticipantVO.ParticipantVO(this@toThreadMembersVO.owners.you, false, false, true))
            addAll(this@toThreadMembersVO.owners.extensions.map { ThreadParticipantVO.ParticipantVO(it, false, false, false) })
            // Each deleted owner becomes an entry with no contact and the third flag set, so only
            // their count carries over.
            addAll(this@toThreadMembersVO.owners.deleted.map { ThreadParticipantVO.ParticipantVO(null, false, true, false) })
        }
        ThreadMembersVO.MembersSharedBox(participants, owners)
    }
}
