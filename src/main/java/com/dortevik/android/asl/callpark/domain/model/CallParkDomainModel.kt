package com.dortevik.android.asl.callpark.domain.model

import com.dortevik.android.asl.callpark.data.api.models.ParkedCallsResponse

/**
 * One parking slot holding a call.
 */
data class CallParkDomainModel(
    val slotNumber: Int,
    val callId: String?,
    val slotCallId: String?,
    val callerName: String?,
    val callerNumber: String?,
    val parkedNumber: String?,
    val attended: Boolean
)

/**
 * Slots are ordered by number; keys that are not numbers and empty slots are skipped.
 */
fun ParkedCallsResponse.toDomainModel(): List<CallParkDomainModel> =
    data?.slots.orEmpty().mapNotNull { (key, slot) ->
        val number = key.toIntOrNull() ?: return@mapNotNull null
        slot ?: return@mapNotNull null
        CallParkDomainModel(
            slotNumber = number,
            callId = slot.callId,
            slotCallId = slot.slotCallId,
            callerName = slot.callerIdName,
            callerNumber = slot.callerIdNumber,
            parkedNumber = slot.parkedNumber,
            attended = slot.attended == true
        )
    }.sortedBy { it.slotNumber }
