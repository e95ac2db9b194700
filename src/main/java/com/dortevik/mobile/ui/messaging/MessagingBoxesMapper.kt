/*
 * Turns a messaging box domain model into a MessagingBoxVO for display, using the visible box name
 * and the formatted number.
 */
package com.dortevik.mobile.ui.messaging

import android.content.Context
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.utils.PhoneNumberFormatter

class MessagingBoxesMapper {
    fun map(context: Context, box: MessagingBoxDomainModel): MessagingBoxVO {
        val boxName = box.getVisibleBoxName(context)

        // Uses the formatter's default format, unlike the national format of the name fallback;
        // count is always 0 here.
        val formatedNumber = PhoneNumberFormatter.formatNumber(box.number)
        return MessagingBoxVO(boxName, formatedNumber, 0)
    }
}
