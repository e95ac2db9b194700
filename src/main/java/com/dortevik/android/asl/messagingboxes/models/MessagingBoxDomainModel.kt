package com.dortevik.android.asl.messagingboxes.models

/**
 * An SMS box the user can send from: the user's own number or a shared one. users are the ids of
 * the users the box is assigned to; the alert flags are null until read.
 */
data class MessagingBoxDomainModel(
    val boxId: String,
    val name: String?,
    val number: String,
    val isShared: Boolean,
    val isMessageAlerts: Boolean?,
    val isCoworkersAlerts: Boolean?,
    val users: List<String> = emptyList(),
    val meta: BoxesMetaData? = null
) {
    /**
     * Place of the box among the boxes of its kind, to number generated box names.
     */
    data class BoxesMetaData(val index: Int, val boxesCount: Int)
}
