/*
 * Converts stored users into extension entries and builds avatar links only for users flagged with
 * a photo. toExtensions maps each user through toExtension and keeps list order. toBaseExtension
 * builds the Contact form from the same name, extension name and avatar rules.
 */
package com.dortevik.android.asl.models

import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.models.webapi.ExtensionsModel

fun List<com.dortevik.android.asl.models.UserModel>.toExtensions(oomaUrl : String, accountId : String) : ArrayList<ExtensionsModel.Extension> {
    val extensions = ArrayList<ExtensionsModel.Extension>()
    forEach { extensions.add(it.toExtension(oomaUrl, accountId)) }
    return extensions
}

fun UserModel.toExtension(oomaUrl : String, accountId : String) : ExtensionsModel.Extension {
    val extension = ExtensionsModel.Extension()
    extension.type = "user"
    extension.number = this.getExtensionName()
    // Joined with one space, so a user with both names empty gets " ".
    extension.name = "$firstName $lastName"
    if (photo) {
        extension.avatarUrl = getAvatarUrl(oomaUrl, accountId, userId)
    } else {
        extension.avatarUrl = null
    }
    extension.userId = this.userId
    extension.accountId = accountId
    return extension
}

fun UserModel.toBaseExtension(oomaUrl: String, accountId: String) : Contact.Extension{
    return Contact.Extension(
        "$firstName $lastName",
        this.getExtensionName(),
        if (photo) getAvatarUrl(oomaUrl, accountId, userId) else null,
        listOf()
    )
}

/**
 * presenceId is used when it is non-empty. For example, presenceId "" and username "jdoe" gives
 * "jdoe".
 */
fun UserModel.getExtensionName() : String = if (presenceId.isNotEmpty()) presenceId else username

/**
 * The path is appended directly to oomaUrl, so oomaUrl must end with a slash. The token is read
 * each time a link is built.
 */
private fun getAvatarUrl(oomaUrl : String, accountId : String, userId : String) =
    "$oomaUrl" + "accounts/$accountId/users/$userId/thumbnail?auth_token=" + ApiTokenStore.getAccessToken()
