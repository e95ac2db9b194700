/*
 * Turns a MessagingBoxInfo into a BoxItem for the box-selection list. The box's visible name is
 * resolved through the Context, its number is formatted in national style, and the unread count is
 * copied unchanged.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.view

import android.content.Context
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.ui.messaging.getVisibleBoxName
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.MessagingBoxInfo
import com.dortevik.mobile.ui.views.boxselection.BoxItem

class MessagingBoxPopupItemMapper {
    companion object {
        /**
         * Sits in the companion, so callers use MessagingBoxPopupItemMapper.map(context, info)
         * with no instance.
         */
        fun map(context: Context, boxInfo: MessagingBoxInfo): BoxItem = BoxItem(
            name = boxInfo.box.getVisibleBoxName(context),
            number = PhoneNumberFormatter.formatNumber(
                boxInfo.box.number,
                AbsPhoneNumberFormatter.NumberFormat.NATIONAL,
            ),
            unreadCount = boxInfo.unreadCount,
        )
    }
}
