/*
 * Publishes the user's favorite contacts as picker rows for the call-transfer contact list, and
 * looks up in-call presence by phone number. The constructor registers on the service event bus
 * and loads favorites right away, so the BehaviorSubject already holds a list for the first
 * subscriber. Each onRefresh reads a one-time snapshot of favorites. Channel events replace the
 * presence data and re-emit the cached list. clear removes this instance from the bus.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.contacts.toContactModels
import com.dortevik.android.asl.events.KazooAccountChannelsReceivedEvent
import com.dortevik.android.asl.favorites.domain.FavoritesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.formatPhoneNumber
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavoriteContactsEventReceiverImpl : ContactsListEventReceiver {

    /**
     * This is declared above init because property initializers run in textual order. init emits
     * through this subject, so moving it below init would make that emission hit an uninitialized
     * field.
     */
    override val contactsListObservable: BehaviorSubject<ContactsListState> =
        BehaviorSubject.create<ContactsListState>().apply {
            subscribeOn(Schedulers.io())
        }

    private var kazooChannelData = listOf<KazooExtensionInCallPresence>()
    private var contacts = listOf<ContactModel>()

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val favoritesManager: FavoritesManager
        get() = serviceManager.getManagerV2("favorites_manager") as FavoritesManager

    init {
        // The isRegistered check avoids greenrobot's exception on a second registration. If the
        // bus is null, registration is skipped and no channel events reach this instance.
        eventBus?.apply { if (!isRegistered(this@FavoriteContactsEventReceiverImpl))
            register(this@FavoriteContactsEventReceiverImpl)
        }
        onRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChannelsEvent(event: KazooAccountChannelsReceivedEvent) {
        kazooChannelData = event.list
        contactsListObservable.onNext(ContactsListState.Contacts(convertContactsToPickerContactModel(contacts)))
    }

    private fun retrieveFavContactsFromContactManager() {
        // Reads the flow's current value once. Later changes to favorites appear only after
        // another onRefresh.
        contacts = favoritesManager.allFavoritesFlow.value.sorted().toContactModels()
        contactsListObservable.onNext(ContactsListState.Contacts(convertContactsToPickerContactModel(contacts)))
    }

    override fun onRefresh() {
        retrieveFavContactsFromContactManager()
    }

    override fun getInCallPresence(phone: String): KazooExtensionInCallPresence? {
        // With no channel event yet, the list is empty and this returns null. Otherwise the first
        // entry whose phone equals the formatted input wins.
        return kazooChannelData.firstOrNull { phone.formatPhoneNumber() == it.phone }
    }

    private fun convertContactsToPickerContactModel(list: List<ContactModel>): List<PickerContactModel> {
        return list.map {
            PickerContactModel(
                name = it.name,
                lookUpKey = it.lookupKey,
                numbers = it.numbers,
                userPresence = PresenceStatus.EMPTY,
                inCallPresence = InCallPresence.Default
            )
        }
    }

    private val eventBus: EventBus?
        get() = serviceManager.getEventBus()

    override fun clear() {
        eventBus?.apply { if (isRegistered(this@FavoriteContactsEventReceiverImpl))
            unregister(this@FavoriteContactsEventReceiverImpl)
        }

    }
}
