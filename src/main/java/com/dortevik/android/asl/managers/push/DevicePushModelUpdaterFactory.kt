/*
 * Holds one DevicePushModelUpdaterImpl; the property getter is renamed so it can't clash with
 * getUpdater() on the JVM.
 */
package com.dortevik.android.asl.managers.push

/**
 * Shares the one DevicePushModelUpdater.
 */
object DevicePushModelUpdaterFactory {

    @get:JvmName("updaterInstance")
    val updater: DevicePushModelUpdater = DevicePushModelUpdaterImpl()

    @JvmStatic
    fun getUpdater(): DevicePushModelUpdater = updater
}
