/*
 * Carries what one message row in the list shows: direction, delivery state, media, sender avatar,
 * clustering, text and id.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

/**
 * Not a data class, so equality is by reference and there is no copy(); isScheduled defaults to
 * false.
 */
class MessageItemVO(
    val isGroupThread: Boolean,
    val showSender: Boolean,
    val isOutgoing: Boolean,
    val messageType: Int,
    val isMostRecent: Boolean,
    val createdTs: Long,
    val state: State,
    val stateText: String?,
    val reasonText: String?,
    val mediaData: MediaData?,
    val contactDisplayName: String?,
    val avatarData: AvatarData,
    val clusteringInfo: ClusteringInfo,
    val messageText: String,
    val msgId: String,
    val isScheduled: Boolean = false
)
