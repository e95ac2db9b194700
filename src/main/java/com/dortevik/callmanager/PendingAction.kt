package com.dortevik.callmanager

/**
 * An answer or decline requested before the native layer reported CONNECTING; CallManagerImpl
 * runs it on the next state change.
 */
enum class PendingAction {
    ANSWER,
    DECLINE
}
