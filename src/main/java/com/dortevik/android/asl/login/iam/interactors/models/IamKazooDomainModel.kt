package com.dortevik.android.asl.login.iam.interactors.models

/**
 * What IAM hands out for a chosen role: a Kazoo auth token and the Kazoo account and user it
 * belongs to.
 */
data class IamKazooDomainModel(
    val kazooAuthToken: String,
    val kazooAccountId: String,
    val kazooAccountName: String,
    val kazooUserId: String
)
