package com.dortevik.android.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * A bulk (or delayed) message campaign as the native messaging library stores it. The library
 * builds it through the no-arg constructor and the setters.
 */
public class BulkCampaign {

    private String mId;
    private String mLocalNumber;
    private ThreadIdentifier mRemoteNumbers;
    private String mName;
    private String mText;
    private List<String> mMediaIds = new ArrayList<>();
    private long mCreatedTs;
    private long mModifiedTs;
    private long mDelaySec;
    private boolean mIsSent;

    public BulkCampaign() {}

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    public String getLocalNumber() {
        return mLocalNumber;
    }

    public void setLocalNumber(final String localNumber) {
        mLocalNumber = localNumber;
    }

    public ThreadIdentifier getRemoteNumbers() {
        return mRemoteNumbers;
    }

    public void setRemoteNumbers(final ThreadIdentifier remoteNumbers) {
        mRemoteNumbers = remoteNumbers;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getText() {
        return mText;
    }

    public void setText(final String text) {
        mText = text;
    }

    /**
     * Never null; a null list set from the library reads as empty.
     */
    public List<String> getMediaIds() {
        return mMediaIds;
    }

    public void setMediaIds(final List<String> mediaIds) {
        mMediaIds = mediaIds != null ? mediaIds : new ArrayList<>();
    }

    public long getCreatedTs() {
        return mCreatedTs;
    }

    public void setCreatedTs(final long createdTs) {
        mCreatedTs = createdTs;
    }

    public long getModifiedTs() {
        return mModifiedTs;
    }

    public void setModifiedTs(final long modifiedTs) {
        mModifiedTs = modifiedTs;
    }

    /**
     * The delay, in seconds, after which the campaign is sent.
     */
    public long getDelaySec() {
        return mDelaySec;
    }

    public void setDelaySec(final long delaySec) {
        mDelaySec = delaySec;
    }

    public boolean isSent() {
        return mIsSent;
    }

    public void setSent(final boolean sent) {
        mIsSent = sent;
    }

    @Override
    public String toString() {
        return "BulkCampaign{id=" + mId + ", localNumber=" + mLocalNumber + ", sent=" + mIsSent + "}";
    }
}
