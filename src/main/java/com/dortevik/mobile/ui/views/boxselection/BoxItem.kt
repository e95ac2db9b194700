package com.dortevik.mobile.ui.views.boxselection

/**
 * One row of a box selection popup (BoxesAdapter): the box's name, its number as shown, and the
 * box's unread count (the counter is hidden at 0).
 */
class BoxItem(val name: String, val number: String?, val unreadCount: Int)
