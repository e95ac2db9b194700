package com.dortevik.android.asl.chat.models.web

/**
 * The signed-in user's chat user id and the team (company) the chat happens in.
 */
data class MattermostCurrentUserCredentials(
    val userId: String,
    val teamId: String
)
