/*
 * Builds the box name shown to the user. A shared box uses its own name, shows its number in
 * national format when the name is null or "unknown", and gets a generated title when the name is
 * empty. Personal boxes always get the generated title.
 */
@file:JvmName("MessagingBoxDomainModelExtKt")

package com.dortevik.mobile.ui.messaging

import android.content.Context
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.R

private const val BOX_UNKNOWN = "unknown"
private val boxPersonalRes = R.string.Personal
private val boxSharedRes = R.string.Shared

fun MessagingBoxDomainModel.getVisibleBoxName(context: Context): String {
    return if (isShared) {
        val sharedBoxName = name
        when {
            sharedBoxName == null -> {
                PhoneNumberFormatter.formatNumber(number, AbsPhoneNumberFormatter.NumberFormat.NATIONAL)
            }
            // The comparison ignores case, so "Unknown" also falls back to the number.
            sharedBoxName.equals(BOX_UNKNOWN, ignoreCase = true) -> {
                PhoneNumberFormatter.formatNumber(number, AbsPhoneNumberFormatter.NumberFormat.NATIONAL)
            }
            sharedBoxName.isEmpty() -> {
                generateBoxName(context, this)
            }
            else -> {
                sharedBoxName
            }
        }
    } else {
        generateBoxName(context, this)
    }
}

private fun generateBoxName(context: Context, box: MessagingBoxDomainModel): String {
    val meta = box.meta
    val boxTitleRes = if (box.isShared) boxSharedRes else boxPersonalRes
    // With meta.boxesCount 3 and meta.index 0, the result is the Shared or Personal string
    // followed by " 1". A single box or a missing meta gets the bare string.
    return if (meta != null && meta.boxesCount > 1) {
        val boxName = context.resources.getString(boxTitleRes)
        "$boxName ${meta.index + 1}"
    } else {
        context.resources.getString(boxTitleRes)
    }
}
