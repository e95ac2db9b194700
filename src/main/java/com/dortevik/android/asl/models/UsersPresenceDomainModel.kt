/*
 * Finds a phone's presence in the map. It returns EMPTY unless presence is available and the
 * number is an extension, and returns OFFLINE when the number is not mapped.
 */
package com.dortevik.android.asl.models

class UsersPresenceDomainModel(private val items: Map<String, UserPresence>, private val isPresenceAvailable: Boolean) {
    fun getStatusByPhone(phone: String, isExtension: Boolean): UserPresence {
        var presence: UserPresence = UserPresence.EMPTY
        if (isPresenceAvailable && isExtension) {
            presence = items[phone] ?: UserPresence.OFFLINE
        }
        return presence
    }
}
