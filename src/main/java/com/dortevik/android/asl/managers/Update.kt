package com.dortevik.android.asl.managers

/**
 * A refresh that AppStateManager runs once after the app restarts with a logged-in user.
 */
interface Update {
    fun execute()
}
