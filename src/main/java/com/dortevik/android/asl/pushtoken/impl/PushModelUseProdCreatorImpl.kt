package com.dortevik.android.asl.pushtoken.impl

import com.dortevik.android.asl.models.PushTokenModel
import com.dortevik.android.asl.utils.SystemUtils

/**
 * Registers push tokens with the production push service whatever the build, for apps whose
 * every build talks to production servers.
 */
class PushModelUseProdCreatorImpl : PushModelCreatorImpl() {

    override fun createPushTokenModel(token: String): PushTokenModel {
        val data = PushTokenModel.Data(
            SystemUtils.getSupportedLocale(),
            deviceType = "Android",
            isProduction = true,
            token = token,
            bundleId = "com.example.mobile.voip",
            isSandbox = false
        )
        return PushTokenModel(data)
    }
}
