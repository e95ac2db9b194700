/*
 * Destinations for unanswered calls; three cases carry the target box or callflow id, BusyTone
 * none.
 */
package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * Where an unanswered call goes.
 */
sealed class ForwardType {
    data class MyVoicemail(val voicemailBoxId: String) : ForwardType()
    data class AnotherVoicemail(val voicemailBoxId: String) : ForwardType()
    data class AnotherExtension(val callFlowId: String) : ForwardType()
    object BusyTone : ForwardType()
}
