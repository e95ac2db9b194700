package com.dortevik.mobile.ui.messaging.messages

import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

/**
 * Loads the preview of the media of the message bound to one row.
 */
interface IMessageItemPresenter {

    /**
     * Called once, when the row is created.
     */
    fun attach(view: IMessageMediaItemView)

    /**
     * The preview is on screen.
     */
    fun thumbnailShown()

    fun messageBound(messageData: MessageItemVO)
}
