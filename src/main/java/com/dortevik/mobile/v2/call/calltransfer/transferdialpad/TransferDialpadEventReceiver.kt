/*
 * Keeps a cached list of account channel presences for the transfer dialpad, fed by an event bus.
 * Creating the receiver registers it on the service manager's event bus and starts an async
 * channel fetch. The result arrives as an event on the main thread and replaces the cached list,
 * which lookups then search by phone number. clear() unregisters it.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

import com.dortevik.android.asl.events.KazooAccountChannelsReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence
import com.dortevik.mobile.utilities.formatPhoneNumber
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransferDialpadEventReceiver {
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountPreferencesManager: IAccountPreferencesManager
        get() = serviceManager.getManager("account_prefs") as IAccountPreferencesManager

    /**
     * Stays empty until the first event arrives, so lookups before then return null.
     */
    private var kazooChannelData = emptyList<KazooExtensionInCallPresence>()

    init {
        with(serviceManager.eventBus) {
            // The guard skips registering again, since greenrobot EventBus throws when a
            // subscriber is registered twice.
            if (!isRegistered(this@TransferDialpadEventReceiver)) {
                register(this@TransferDialpadEventReceiver)
            }
        }
        // Registration comes first, so the receiver is subscribed before the fetch result can be
        // posted.
        request()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChannelsEvent(event: KazooAccountChannelsReceivedEvent) {
        kazooChannelData = event.list
    }

    /**
     * Only the argument is formatted; each stored phone is compared as it is, so it must already
     * be in that format.
     */
    fun getCallPresence(phone: String): KazooExtensionInCallPresence? = kazooChannelData.firstOrNull { phone.formatPhoneNumber(null) == it.phone }

    private fun request() {
        accountPreferencesManager.getKazooChannelsAsync()
    }

    fun clear() {
        with(serviceManager.eventBus) {
            if (isRegistered(this@TransferDialpadEventReceiver)) {
                unregister(this@TransferDialpadEventReceiver)
            }
        }
    }
}
