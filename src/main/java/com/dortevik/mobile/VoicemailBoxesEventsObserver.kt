/*
 * Once the user is fully logged in, starts a background collection of voicemail-box events and
 * turns each event into a side effect. New boxes push their total unread count to the counters
 * manager, and removed boxes have their unread-voicemail notifications cancelled. The managers are
 * looked up from the service registry on each access rather than kept. The collection runs on the
 * IO dispatcher in a scope that this object never cancels.
 */
package com.dortevik.mobile

import android.content.Context
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICountersManagerEmitter
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.voicemails.domain.getTotalUnreadCount
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.android.asl.voicemails.domain.models.BoxesEvents
import com.dortevik.mobile.notifications.NotificationsController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object VoicemailBoxesEventsObserver {

    /**
     * The custom getter repeats the registry lookup and cast on every read.
     */
    private val voicemailsManager: VoicemailsManager
        get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

    private val loginManager: ILoginManager
        get() = ServiceManager.getInstance().getManager("login") as ILoginManager

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    fun observe(appContext: Context) {
        // If login is not complete, takeIf yields null and nothing is launched; nothing here
        // retries, so observe must be called again later to start collecting.
        loginManager
            .takeIf { it.isLoggedInCompletely }
            ?.run {
                coroutineScope.launch {
                    // Each call to observe that gets past the login check launches a further
                    // collector on this flow.
                    voicemailsManager.voicemailsBoxesEvents.collect { boxesEvents ->
                        when (boxesEvents) {
                            is BoxesEvents.NewBoxes -> {
                                val countersManager = ServiceManager.getInstance()
                                    .getManagerV2("counters_manager") as ICountersManagerEmitter
                                countersManager.newVoicemails(boxesEvents.boxes.getTotalUnreadCount())
                            }
                            is BoxesEvents.BoxesWereRemoved -> {
                                boxesEvents.removedBoxes.forEach {
                                    // The context passed to observe is held by the coroutine for
                                    // as long as it keeps collecting.
                                    NotificationsController.cancelUnreadVoicemailsNotification(appContext, it.vmBoxId)
                                }
                            }
                            is BoxesEvents.PrepareForDelete -> {// ignore}
                            }
                            // UndoDelete is matched as a single object value, with no type check.
                            BoxesEvents.UndoDelete -> {// ignore}
                            }
                        }
                    }
                }
            }
    }
}
