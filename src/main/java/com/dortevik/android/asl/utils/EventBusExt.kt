package com.dortevik.android.asl.utils

import com.dortevik.android.asl.managers.ServiceManager

fun Any.registerBusSubscriber() =
    ServiceManager.getInstance().eventBus.let {
        // Checking first makes repeated registration a no-op, so calling this twice is harmless.
        if (!it.isRegistered(this)) {
            it.register(this)
        }
    }

fun Any.unregisterBusSubscriber() =
    ServiceManager.getInstance().eventBus.let {
        // Subscribers that were never registered or were already removed are skipped.
        if (it.isRegistered(this)) {
            it.unregister(this)
        }
    }

/**
 * The same registration, for callers that name the subscriber. The JVM names differ from the
 * extension forms above, which have the same signature.
 */
@JvmName("registerBusSubscriberOf")
fun registerBusSubscriber(subscriber: Any) = subscriber.registerBusSubscriber()

@JvmName("unregisterBusSubscriberOf")
fun unregisterBusSubscriber(subscriber: Any) = subscriber.unregisterBusSubscriber()
