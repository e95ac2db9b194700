/*
 * Declares a chat message item presenter contract: attach its view, report thumbnail shown, bind a
 * message.
 */
package com.dortevik.mobile.ui.chat.messages;

import com.dortevik.android.asl.chat.models.ChatMessageDomainModel;

public interface IMessageItemPresenter {

    void attach(IMessageItemView view);

    void thumbnailShown();

    void messageBound(ChatMessageDomainModel message);
}
