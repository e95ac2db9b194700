package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import android.net.Uri
import androidx.annotation.DrawableRes

/**
 * The picture next to a message: the contact photo at [avatarUri] when there is one, otherwise
 * the placeholder drawable. Callers give the placeholder either as the contact's icon
 * ([contactIconId]) or as a fixed [drawable]; the contact icon wins when both are set.
 */
class AvatarData(
    val avatarUri: Uri?,
    @DrawableRes contactIconId: Int = 0,
    @DrawableRes drawable: Int = 0
) {
    @DrawableRes
    val avatarPlaceholderResId: Int = if (contactIconId != 0) contactIconId else drawable

    override fun equals(other: Any?): Boolean =
        other is AvatarData && other.avatarUri == avatarUri &&
            other.avatarPlaceholderResId == avatarPlaceholderResId

    override fun hashCode(): Int = 31 * (avatarUri?.hashCode() ?: 0) + avatarPlaceholderResId
}
