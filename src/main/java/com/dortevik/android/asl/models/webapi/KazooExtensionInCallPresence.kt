/*
 * Pairs an extension's phone number and name with its in-call presence.
 */
package com.dortevik.android.asl.models.webapi

data class KazooExtensionInCallPresence(
    val inCallPresence: InCallPresence,
    val phone:String,
    val name: String
)
