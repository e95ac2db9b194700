/*
 * Maps each Permission to its Android manifest permission strings, which vary by API level. Also
 * builds the list onboarding walks through: either the full set or only the special permissions
 * not yet granted.
 */
package com.dortevik.mobile.ui.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import com.dortevik.android.asl.utils.PermissionsChecker

/**
 * Notifications maps to an empty array below API 33 (TIRAMISU), where POST_NOTIFICATIONS does not
 * exist.
 */
internal fun Permission.getPermissionArray(): Array<String> = when (this) {
    Permission.Contacts ->
        arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

    Permission.Phone ->
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.READ_PHONE_STATE)
        } else {
            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        }

    Permission.Microphone ->
        arrayOf(Manifest.permission.RECORD_AUDIO)

    Permission.Notifications ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyArray()
        }
}

internal fun getRequiredPermissions(
    context: Context,
    onlySpecialDeniedPermissions: Boolean = false
) = if (onlySpecialDeniedPermissions) {
    getOnlySpecialDeniedPermissions(context)
} else {
    getRequiredPermissions()
}

/**
 * This order is the page order. Notifications is appended last, and only on API 33 and up.
 */
private fun getRequiredPermissions() =
    mutableListOf(Permission.Phone, Permission.Microphone, Permission.Contacts).apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Permission.Notifications)
        }
    }

private fun getOnlySpecialDeniedPermissions(context: Context): List<Permission> {
    val specialPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        listOf(Permission.Notifications)
    } else {
        emptyList()
    }

    // Keeps a special permission only when checkSelfPermission over its whole array does not
    // return PERMISSION_GRANTED. Below API 33 the result is always empty.
    return specialPermissions
        .filter { PermissionsChecker.checkSelfPermission(context, it.getPermissionArray()) != PERMISSION_GRANTED }
}
