/*
 * Contract for fetching keypad suggestions that match the digits or text typed so far.
 */
package com.dortevik.android.asl.keypad

interface KeypadInteractor {

    suspend fun getContacts(filter: String): List<ContactWithPresence>
}
