package com.dortevik.mobile.ui.messaging.threaddetails.viewmodel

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
