package com.dortevik.android.asl.models

/**
 * Presence states. UsersPresenceDomainModel returns EMPTY when presence does not apply.
 */
enum class UserPresence {
    EMPTY,
    OFFLINE,
    ONLINE,
    AWAY,
    DO_NOT_DISTURB
}
