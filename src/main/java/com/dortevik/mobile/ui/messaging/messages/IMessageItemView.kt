package com.dortevik.mobile.ui.messaging.messages

import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

/**
 * A message row of the thread screen.
 */
interface IMessageItemView {

    /**
     * Shows the message; [isSelectable] is true while the list is in selection mode, and
     * [isSelected] tells whether this message is checked.
     */
    fun bindMessage(messageData: MessageItemVO, isSelectable: Boolean, isSelected: Boolean)
}
