package com.dortevik.android.asl.models.webapi

/**
 * A call parked in one of the account's parking slots, from `accounts/{account_id}/parked_calls`.
 * ParkedCallsDeserializer builds it from the entries of `data.slots`, keyed by slot number.
 *
 * @property slotNumber the slot; dialing the park prefix and this number retrieves the call
 * @property attended whether the call was parked by an attended transfer
 * @property cidName caller id name of the parked party
 * @property uuid id of the parked call's channel
 * @property parkedNumber number of the parked party
 */
data class ParkedSlot(
    val slotNumber: Int,
    val attended: Boolean?,
    val callId: String?,
    val cidName: String?,
    val uuid: String?,
    val slotCallId: String?,
    val parkedNumber: String?
)
