/*
 * Forwards contacts-provider changes, delivered on the main thread, to the most recently set
 * listener through a single ContentObserver that also watches descendant URIs.
 */
package com.dortevik.android.asl.contacts.data.personal

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import com.dortevik.android.asl.utils.ASLog

/**
 * Watches the contacts provider and reports changes to one listener. Registering again replaces
 * the listener; nothing is registered twice.
 */
class PersonalContactsChangeObserverImpl(context: Context) {

    private val contentResolver = context.applicationContext.contentResolver

    /**
     * Volatile because onChange reads it on the main thread while register and unregister may
     * write it elsewhere.
     */
    @Volatile
    private var listener: (() -> Unit)? = null

    private var registered = false

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            listener?.invoke()
        }
    }

    @Synchronized
    fun register(onContactsChanged: () -> Unit) {
        // Set before the early return, so registering again only swaps the callback.
        listener = onContactsChanged
        if (registered) return
        try {
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer)
            registered = true
        } catch (e: SecurityException) {
            ASLog.e("PersonalContactsChangeObserver: can't observe contacts: ${e.message}")
        }
    }

    @Synchronized
    fun unregister() {
        listener = null
        if (!registered) return
        contentResolver.unregisterContentObserver(observer)
        registered = false
    }
}
