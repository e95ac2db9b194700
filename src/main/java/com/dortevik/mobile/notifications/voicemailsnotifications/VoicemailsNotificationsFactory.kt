/*
 * Builds a new VoicemailsNotificationsImpl on each call; the factory holds no state.
 */
package com.dortevik.mobile.notifications.voicemailsnotifications

object VoicemailsNotificationsFactory {

    fun create(): VoicemailsNotifications = VoicemailsNotificationsImpl()
}
