package com.dortevik.android.asl.chat.models

/**
 * Which chat user a phone-system user is.
 */
data class MattermostToKazooUserMappingDomainModel(
    val kazooUserId: String,
    val mattermostUserId: String
)
