/*
 * Pairs a box with its unread count. BoxesState.from uses zero for boxes missing from the count
 * map.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel

data class MessagingBoxInfo(
    val box: MessagingBoxDomainModel,
    val unreadCount: Int,
)
