package com.dortevik.android.asl.push.models

import com.google.gson.annotations.SerializedName

/**
 * The notification part of a push: what the system notification shows.
 */
data class NotificationPushModel(
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null
)
