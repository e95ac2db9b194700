/*
 * Manages the lifecycle of user presence refreshing: start and stop the periodic refresh, read the
 * current statuses through getStatuses, and collect userPresenceIsChanged to learn when a change
 * happens.
 */
package com.dortevik.android.asl.managers.interfaces

import com.dortevik.android.asl.models.UsersPresenceDomainModel

import kotlinx.coroutines.flow.Flow

interface UserPresenceManager : IManager {
    val userPresenceIsChanged: Flow<Any>

    fun startRefreshingUserStatuses()
    fun stopRefreshingUserStatuses()

    fun onDndStatusUpdated()

    fun getStatuses(): UsersPresenceDomainModel
}
