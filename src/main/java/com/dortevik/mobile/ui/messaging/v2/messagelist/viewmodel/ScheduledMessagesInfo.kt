/*
 * Groups scheduled-message data: an id, a count, a time and remote numbers.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

data class ScheduledMessagesInfo(
    val id: String,
    val count: Int,
    val time: Long,
    val remoteNumbers: List<String>
)
