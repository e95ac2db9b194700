/*
 * Holds one chat user's ids, extension, name and optional avatar URL.
 */
package com.dortevik.android.asl.chat.models

data class ChatUserDomainModel(val kazooUserId: String, val chatUserId: String, val extension: String,
                               val userName: String, val avatarUrl: String?)
