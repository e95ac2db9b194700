/*
 * Contract for starting and stopping a periodic refresh of Kazoo channels.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor

interface ContactListInteractor {
    fun startRefreshingKazooChannels()
    fun stopRefreshingKazooChannels()
}
