/*
 * Models one registration entry returned by getRoles, pairing an application role and an active
 * flag with a resource whose nested data carries Kazoo user and account details.
 */
package com.dortevik.android.asl.login.iam.webapi.models

class IamRolesResponse(
    val id: Long,
    val resourceId: Long,
    val resourceExternalId: String,
    val application: String,
    val role: String,
    val active: Boolean,
    val resource: Resource
) {
    class Resource(
        val data: Data
    ) {
        class Data(
            val origin: String,
            val kazooUserId: String,
            val kazooUserName: String,
            val kazooUserType: String,
            val kazooAccountName: String
        )
    }
}
