package com.dortevik.android.asl.chat.models.web

import com.dortevik.android.asl.chat.data.models.MattermostToKazooUserMappingApiModel
import okhttp3.Interceptor

/**
 * What the chat needs to start for a user: the user's credentials, the interceptors that
 * authorise chat requests, and the mapping of phone-system users to chat users.
 */
class MattermostUserData(
    val credentials: MattermostCurrentUserCredentials,
    val interceptors: Array<Interceptor>,
    val usersMapping: List<MattermostToKazooUserMappingApiModel>
)
