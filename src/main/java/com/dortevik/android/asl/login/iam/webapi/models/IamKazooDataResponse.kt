package com.dortevik.android.asl.login.iam.webapi.models

/**
 * Answer of the Kazoo token request for a role (registration): a Kazoo auth token and the Kazoo
 * account and user of the role.
 */
class IamKazooDataResponse(
    val kazooAuthToken: String,
    val kazooAccountId: String,
    val kazooAccountName: String,
    val kazooUserId: String
)
