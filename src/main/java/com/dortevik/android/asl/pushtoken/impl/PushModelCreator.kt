package com.dortevik.android.asl.pushtoken.impl

import com.dortevik.android.asl.models.PushTokenModel
import com.dortevik.android.asl.models.webapi.PushVerificationModel

/**
 * Builds the bodies of the push token requests.
 */
interface PushModelCreator {

    /**
     * The registration body for the device's push token.
     */
    fun createPushTokenModel(token: String): PushTokenModel

    /**
     * The body of the request that makes the server send a verification push.
     */
    fun createPushVerificationModel(): PushVerificationModel
}
