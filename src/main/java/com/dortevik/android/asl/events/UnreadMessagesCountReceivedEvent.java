package com.dortevik.android.asl.events;

/**
 * Number of unread messages of the current messaging number.
 */
public class UnreadMessagesCountReceivedEvent {

    private final int mUnreadMessagesCount;

    public UnreadMessagesCountReceivedEvent(int unreadMessagesCount) {
        mUnreadMessagesCount = unreadMessagesCount;
    }

    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }
}
