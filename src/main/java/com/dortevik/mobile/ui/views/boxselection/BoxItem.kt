package com.dortevik.mobile.ui.views.boxselection

/**
 * One row of a box selection popup (BoxesAdapter): the box's name, its number as shown, and the
 * box's unread count (the counter is hidden at 0).
 */
class BoxItem(
    boxName: String,
    boxNumber: String?,
    unreadMessagesCount: Int
) {
    val name: String = boxName
    val number: String? = boxNumber
    val unreadCount: Int = unreadMessagesCount
}
