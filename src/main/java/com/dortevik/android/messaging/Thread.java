/*
 * Holds the summary of one conversation as a mutable bean: its identifier, fields about its most
 * recent message, unread and total counts, a first-message timestamp, and pinned and marked-unread
 * flags. The last direction and state are decoded with Message.Direction.fromRawValue and
 * Message.State.fromValue, so they follow the same mappings and defaults as Message. Media and
 * text presence checks go through MessageUtils.
 */
package com.dortevik.android.messaging;

import java.util.List;

public class Thread {

    /** Changing outside access through getter and setter */
    private ThreadIdentifier mThreadId;
    /**
     * No method in this class assigns this field.
     */
    private String mLocalNumber;
    private String mLastFromNumber;
    /**
     * Null until setLastDirectionFromRawValue runs; raw 1 gives INBOUND, 2 gives OUTBOUND,
     * anything else UNKNOWN.
     */
    private Message.Direction mLastDirection;
    private String mLastText;
    private List<MessageMedia> mLastMedia;
    /**
     * Null until setLastState runs; unknown strings become CREATED.
     */
    private Message.State mLastState;
    private int mLastReasonId;
    private String mLastReasonText;
    private int mUnread;
    private long mLastCreatedTs;
    private long mFirstMsgTs;
    private int mCount;
    private boolean mIsPinned;
    private boolean mIsMarkedUnread;

    public Thread() {}

    public void setThreadIdentifier(ThreadIdentifier threadIdentifier) {
        mThreadId = threadIdentifier;
    }

    public void setLastFromNumber(String lastFromNumber) {
        mLastFromNumber = lastFromNumber;
    }

    public void setLastDirectionFromRawValue(final int rawDirection) {
        mLastDirection = Message.Direction.fromRawValue(rawDirection);
    }

    public void setLastText(String lastText) {
        mLastText = lastText;
    }

    /**
     * Keeps the caller's list reference without copying.
     */
    public void setLastMedia(final List<MessageMedia> media) {
        mLastMedia = media;
    }

    /**
     * A null lastState throws NullPointerException inside Message.State.fromValue and leaves the
     * previous value in place.
     */
    public void setLastState(final String lastState) {
        mLastState = Message.State.fromValue(lastState);
    }

    public void setLastReasonId(final int reasonId) {
        mLastReasonId = reasonId;
    }

    public void setLastReasonText(String reasonText) {
        mLastReasonText = reasonText;
    }

    public void setUnreadCount(int unreadCount) {
        mUnread = unreadCount;
    }

    public void setLastCreatedTs(long lastCreatedTs) {
        mLastCreatedTs = lastCreatedTs;
    }

    public void setFirstMsgTs(long firstMsgTs) {
        mFirstMsgTs = firstMsgTs;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setIsPinned(final boolean isPinned) {
        mIsPinned = isPinned;
    }

    public void setIsMarkedUnread(final boolean isMarkedUnread) {
        mIsMarkedUnread = isMarkedUnread;
    }

    public String getLocalNumber() {
        return mLocalNumber;
    }

    public ThreadIdentifier getThreadIdentifier() {
        return mThreadId;
    }

    public String getLastFromNumber() {
        return mLastFromNumber;
    }

    public Message.Direction getLastDirection() {
        return mLastDirection;
    }

    public String getLastText() {
        return mLastText;
    }

    public List<MessageMedia> getLastMedia() {
        return mLastMedia;
    }

    public Message.State getLastState() {
        return mLastState;
    }

    public int getLastReasonId() {
        return mLastReasonId;
    }

    public String getLastReasonText() {
        return mLastReasonText;
    }

    public int getUnreadCount() {
        return mUnread;
    }

    public long getLastCreatedTs() {
        return mLastCreatedTs;
    }

    public long getFirstMsgTs() {
        return mFirstMsgTs;
    }

    public int getCount() {
        return mCount;
    }

    public boolean isPinned() {
        return mIsPinned;
    }

    public boolean isMarkedUnread() {
        return mIsMarkedUnread;
    }

    /**
     * True only for a non-null, non-empty last-media list.
     */
    public boolean isLastMessageMediaPresent() {
        return MessageUtils.isMessageMediaPresent(mLastMedia);
    }

    /**
     * False for null or empty last text.
     */
    public boolean isLastMessageTextPresent() {
        return MessageUtils.isMessageTextPresent(mLastText);
    }

}
