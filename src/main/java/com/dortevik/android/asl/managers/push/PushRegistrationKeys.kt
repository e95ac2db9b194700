/*
 * Constant app identifiers used when registering devices for push.
 */
package com.dortevik.android.asl.managers.push

internal object PushRegistrationKeys {
    const val PUSH_TOKEN_APP = "com.voxter.mobile.prod"
    const val PUSH_APP_NAME = "com.voxter.mobile.voip"
}
