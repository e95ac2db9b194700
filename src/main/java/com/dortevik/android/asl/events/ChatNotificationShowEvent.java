package com.dortevik.android.asl.events;

/**
 * A chat message arrived for which a notification should be shown.
 */
public class ChatNotificationShowEvent {

    private final ChatChannelNotificationInfo mChatChannelInfo;

    public ChatNotificationShowEvent(ChatChannelNotificationInfo chatChannelInfo) {
        mChatChannelInfo = chatChannelInfo;
    }

    public ChatChannelNotificationInfo getChatChannelInfo() {
        return mChatChannelInfo;
    }
}
