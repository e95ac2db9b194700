/*
 * Starts presence polling when the app comes to the foreground, but only while a login session is
 * active, and stops it when the app goes to the background. Each manager is looked up from the
 * ServiceManager singleton on every access.
 */
package com.dortevik.android.asl.managers.userpresence

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager

class UserPresenceController {

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val userPresenceManager: UserPresenceManager
        get() = serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager

    private val loginManager: ILoginManager
        get() = serviceManager.getManager("login") as ILoginManager

    fun onAppGoesForeground() {
        if (loginManager.isUserSessionActive) {
            userPresenceManager.startRefreshingUserStatuses()
        }
    }

    /**
     * Stopping does not check the session, so polling ends even if the session closed while the
     * app was in the foreground.
     */
    fun onAppGoesBackground() {
        userPresenceManager.stopRefreshingUserStatuses()
    }
}
