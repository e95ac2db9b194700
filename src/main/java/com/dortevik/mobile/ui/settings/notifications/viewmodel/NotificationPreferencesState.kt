package com.dortevik.mobile.ui.settings.notifications.viewmodel

import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel

/**
 * What the notification settings screen shows for the messaging boxes.
 */
sealed class NotificationPreferencesState {
    /** The boxes are not loaded yet. */
    object Initial : NotificationPreferencesState()

    /** Loading the boxes failed. */
    object Error : NotificationPreferencesState()

    data class Success(
        val boxes: List<MessagingBoxDomainModel>,
        val categoriesInfo: BoxCategoriesInfo
    ) : NotificationPreferencesState()
}

/**
 * Which kinds of boxes the account has, so the screen shows only the matching sections.
 */
data class BoxCategoriesInfo(
    val sharedBoxesPresented: Boolean,
    val personalCategoryPresented: Boolean
)
