/*
 * Lets callers that expect an event instead of a return value use ContactsFinder. findAsync runs
 * the lookup on an IO-dispatched coroutine and posts a ContactGetByNumberEvent on the
 * ServiceManager event bus. The event holds the result as a one-element list plus the queried
 * number.
 */
package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.events.ContactGetByNumberEvent
import com.dortevik.android.asl.managers.ServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactsFinderLegacy(
    private val contactsFinder: ContactsFinder
) {

    /**
     * Created once per instance and never cancelled here.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    fun findAsync(number: String?, remoteName: String?) {
        coroutineScope.launch {
            val contact = contactsFinder.find(number, remoteName)
            ServiceManager.getInstance().eventBus.post(
                ContactGetByNumberEvent(
                    arrayListOf(
                        contact.toContactModel()
                    ),
                    number
                )
            )
        }
    }
}
