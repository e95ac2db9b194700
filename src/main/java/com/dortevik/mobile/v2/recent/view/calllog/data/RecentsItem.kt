/*
 * Models rows of a recents list: a call-log entry with its call count and contact, or a Loading or
 * Empty placeholder.
 */
package com.dortevik.mobile.v2.recent.view.calllog.data

import com.dortevik.android.asl.models.Contact

sealed class RecentsItem {
    data class CallLog(
            val appearanceCallType: AppearanceCallType, val date: Long,
            val number: String, val countCalls: Int, val contact: Contact): RecentsItem()

    object Loading: RecentsItem()
    object Empty: RecentsItem()
}
