package com.dortevik.android.asl.pushtoken.impl

import com.dortevik.android.asl.appstate.featuretoggles.Feature

/**
 * Factory class to share single instance of PushModelCreator.
 */
object PushModelCreatorFactory {
    /**
     * Determines which of PushModelCreator implementations will be used.
     * Logic depends on PUSH_USE_ALWAYS_PROD_REGISTRATION feature.
     * Returns PushModelUseProdCreatorImpl in positive case, otherwise - PushModelCreatorImpl
     */
    val creator: PushModelCreator =
        if (Feature.PUSH_USE_ALWAYS_PROD_REGISTRATION.isEnabled) PushModelUseProdCreatorImpl()
        else PushModelCreatorImpl()
}
