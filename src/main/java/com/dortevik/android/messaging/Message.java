/*
 * Holds one message record as a mutable bean whose fields are filled through setters and read
 * through getters, turning raw state strings and direction integers into the nested State and
 * Direction enums. Text and media presence checks go to MessageUtils. Thread reuses both enums and
 * their conversion methods for its last-message fields, so changing a mapping here changes both
 * types. No field is validated or cross-checked, so a Message holds only what its setters were
 * given.
 */
package com.dortevik.android.messaging;

import java.util.List;

public class Message {

    /**
     * Upper-case spellings that State.fromValue compares against after upper-casing its input, so
     * "sent" matches SENT. The two error spellings contain no underscore: "error_retry"
     * upper-cases to "ERROR_RETRY", matches no case and falls back to CREATED.
     */
    private static final String STATE_CREATED = "CREATED";
    private static final String STATE_SENT = "SENT";
    private static final String STATE_DELIVERED = "DELIVERED";
    private static final String STATE_READ = "READ";
    private static final String STATE_ERROR_RETRY = "ERRORRETRY";
    private static final String STATE_ERROR_NON_RETRY = "ERRORNONRETRY";
    private static final String STATE_PENDING = "PENDING";
    private static final String STATE_PENDING_DELETE = "PENDINGDELETE";

    /**
     * Raw integers read by Direction.fromRawValue; only 1 and 2 are matched, so 0 and every other
     * value map to UNKNOWN.
     */
    private static final int DIRECTION_UNKNOWN = 0;
    private static final int DIRECTION_INBOUND = 1;
    private static final int DIRECTION_OUTBOUND = 2;

    /** Changing outside access through getter and setter */
    private String mMsgId;
    private String mClientMsgId;
    private String mSenderId;
    private String mFromNumber;
    private String mLocalNumber;
    private ThreadIdentifier mThreadId;
    private String mText;
    private List<MessageMedia> mMedia;
    /**
     * Set only through setState, so it is null until that runs and afterwards always one of the
     * State constants.
     */
    private State mState;
    private int mReasonId;
    private String mReasonText;
    private long mCreatedTs;
    private long mSentTs;
    private long mDeliveredTs;
    private long mReadTs;
    private long mErrorRetryTs;
    private long mErrorNonRetryTs;
    private long mLastUpdateTs;
    private boolean mDeleted;
    private long mDeletedTs;
    /**
     * Null until setDirectionFromRawValue runs; after that it is never null, because unmatched raw
     * values become UNKNOWN.
     */
    private Direction mDirection;
    private String mBulkCampaignId;

    /**
     * Leaves every field at its Java default: null references, zero for the reason id and
     * timestamps, and mDeleted false.
     */
    public Message() {}

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public void setClientMsgId(String clientMsgId) {
        mClientMsgId = clientMsgId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public void setFromNumber(String fromNumber) {
        mFromNumber = fromNumber;
    }

    public void setThreadId(ThreadIdentifier threadId) {
        mThreadId = threadId;
    }

    public void setLocalNumber(String localNumber) {
        mLocalNumber = localNumber;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getMedia and isMediaPresent.
     */
    public void setMedia(final List<MessageMedia> media) {
        mMedia = media;
    }

    /**
     * Parses through State.fromValue: case is ignored, an unknown string stores CREATED, and null
     * throws NullPointerException before mState changes.
     */
    public void setState(final String state) {
        mState = State.fromValue(state);
    }

    public void setReasonId(final int reasonId) {
        mReasonId = reasonId;
    }

    public void setReasonText(String reasonText) {
        mReasonText = reasonText;
    }

    public void setCreatedTs(long createdTs) {
        mCreatedTs = createdTs;
    }

    public void setSentTs(long sentTs) {
        mSentTs = sentTs;
    }

    public void setDeliveredTs(long deliveredTs) {
        mDeliveredTs = deliveredTs;
    }

    public void setReadTs(long readTs) {
        mReadTs = readTs;
    }

    public void setErrorRetryTs(long errorRetryTs) {
        mErrorRetryTs = errorRetryTs;
    }

    public void setErrorNonRetryTs(long errorNonRetryTs) {
        mErrorNonRetryTs = errorNonRetryTs;
    }

    public void setLastUpdateTs(long lastUpdateTs) {
        mLastUpdateTs = lastUpdateTs;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public void setDeletedTs(long deletedTs) {
        mDeletedTs = deletedTs;
    }

    public void setBulkCampaignId(String bulkCampaignId) {
        mBulkCampaignId = bulkCampaignId;
    }

    public void setDirectionFromRawValue(final int rawDirection) {
        mDirection = Direction.fromRawValue(rawDirection);
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getClientMsgId() {
        return mClientMsgId;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public String getFromNumber() {
        return mFromNumber;
    }

    public ThreadIdentifier getThreadId() {
        return mThreadId;
    }

    public String getLocalNumber() {
        return mLocalNumber;
    }

    public String getText() {
        return mText;
    }

    public List<MessageMedia> getMedia() {
        return mMedia;
    }

    public State getState() {
        return mState;
    }

    public int getReasonId() {
        return mReasonId;
    }

    public String getReasonText() {
        return mReasonText;
    }

    public long getCreatedTs() {
        return mCreatedTs;
    }

    public long getSentTs() {
        return mSentTs;
    }

    public long getDeliveredTs() {
        return mDeliveredTs;
    }

    public long getReadTs() {
        return mReadTs;
    }

    public long getErrorRetryTs() {
        return mErrorRetryTs;
    }

    public long getErrorNonRetryTs() {
        return mErrorNonRetryTs;
    }

    public long getLastUpdateTs() {
        return mLastUpdateTs;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public long getDeletedTs() {
        return mDeletedTs;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public String getBulkCampaignId() {
        return mBulkCampaignId;
    }

    /**
     * True only for a non-null, non-empty media list; the entries themselves are not inspected.
     */
    public boolean isMediaPresent() {
        return MessageUtils.isMessageMediaPresent(mMedia);
    }

    /**
     * False for null or the empty string; a string of only spaces counts as present, because
     * TextUtils.isEmpty checks length only.
     */
    public boolean isTextPresent() {
        return MessageUtils.isMessageTextPresent(mText);
    }

    /**
     * Each constant carries its matching spelling from the constants above and getValue returns
     * it, so fromValue(s.getValue()) gives back s for every constant.
     */
    public enum State {

        CREATED(STATE_CREATED),
        SENT(STATE_SENT),
        DELIVERED(STATE_DELIVERED),
        READ(STATE_READ),
        ERROR_RETRY(STATE_ERROR_RETRY),
        ERROR_NON_RETRY(STATE_ERROR_NON_RETRY),
        PENDING(STATE_PENDING),
        PENDING_DELETE(STATE_PENDING_DELETE);

        private String mValue;

        State(final String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Starts from CREATED and overwrites it only on an exact match with the upper-cased input;
         * "Delivered" becomes "DELIVERED" and yields DELIVERED, while "unknown" yields CREATED. A
         * null value throws NullPointerException at toUpperCase.
         */
        public static State fromValue(final String value) {
            State state = CREATED;

            switch (value.toUpperCase()) {
                case STATE_CREATED:
                    state = CREATED;
                    break;
                case STATE_SENT:
                    state = SENT;
                    break;
                case STATE_DELIVERED:
                    state = DELIVERED;
                    break;
                case STATE_READ:
                    state = READ;
                    break;
                case STATE_ERROR_RETRY:
                    state = ERROR_RETRY;
                    break;
                case STATE_ERROR_NON_RETRY:
                    state = ERROR_NON_RETRY;
                    break;
                case STATE_PENDING:
                    state = PENDING;
                    break;
                case STATE_PENDING_DELETE:
                    state = PENDING_DELETE;
                    break;
            }

            return state;
        }

    }

    public enum Direction {

        UNKNOWN,
        INBOUND,
        OUTBOUND;

        /**
         * Maps 1 to INBOUND and 2 to OUTBOUND; every other value, such as 0 or -1, returns the
         * preset UNKNOWN.
         */
        public static Direction fromRawValue(final int rawValue) {
            Direction value = UNKNOWN;

            switch (rawValue) {
                case DIRECTION_INBOUND:
                    value = INBOUND;
                    break;
                case DIRECTION_OUTBOUND:
                    value = OUTBOUND;
                    break;
            }

            return value;
        }

    }

}
