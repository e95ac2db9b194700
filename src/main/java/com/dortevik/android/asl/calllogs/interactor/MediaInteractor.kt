/*
 * Read-only view of media counters and feature flags, each exposed as a flow; the unread chat
 * count is a Long while the other counts are Int.
 */
package com.dortevik.android.asl.calllogs.interactor

import kotlinx.coroutines.flow.Flow

interface MediaInteractor {
    fun getVoicemailCount(): Flow<Int>

    fun isVoicemailEnabled(): Flow<Boolean>

    fun getFaxesCount(): Flow<Int>

    fun getChatsUnreadCount(): Flow<Long>

    fun getRecordsCount(): Flow<Int>

    fun isRecordingEnabled(): Flow<Boolean>

    fun isChatsEnabled(): Flow<Boolean>

    fun isFaxesEnabled(): Flow<Boolean>

    fun isMessagingEnabled(): Flow<Boolean>

    fun getIncludeVoicemailsToRecentFlow(): Flow<Boolean>

}
