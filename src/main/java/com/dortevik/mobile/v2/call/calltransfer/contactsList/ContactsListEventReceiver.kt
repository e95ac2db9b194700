/*
 * Contract for a contacts source that streams list states, reloads on request, reports a number's
 * in-call presence and releases its resources.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence

import io.reactivex.Observable

interface ContactsListEventReceiver {
    val contactsListObservable: Observable<ContactsListState>
    fun onRefresh()
    fun getInCallPresence(phone: String): KazooExtensionInCallPresence?
    fun clear()
}
