@file:JvmName("UserModelExtensionName")

package com.dortevik.android.asl.models

/**
 * The extension a stored user is reached at, as a property: see [getExtensionName].
 */
val UserModel.extensionName: String
    get() = getExtensionName()
