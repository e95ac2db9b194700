/*
 * Declares a single start entry point that implementations use to begin their work.
 */
package com.dortevik.android.asl.managers.interfaces

interface IBlackholeNotificationsManager {
    fun start()
}
