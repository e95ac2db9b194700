/*
 * Holds per-call data around a CallInfo: connection time, an optional remote name, inception
 * number, ringtone URI and the id of a call it was merged with. The call id and direction are not
 * stored here but read from the wrapped CallInfo. The @Parcel annotation pairs it with the
 * generated wrapper in the same package, which reads and writes these package-private fields
 * directly and needs the public no-argument constructor.
 */
package com.dortevik.android.asl.sip.models;

import com.dortevik.call.CallInfo;
import com.dortevik.callmanager.CallType;

import javax.annotation.Nullable;

import org.parceler.Parcel;

@Parcel
public class CallInfoContaiter {

    public static final int INVALID_CALL_ID = -2;
    public static final int INVALID_ID = -1;

    /**
     * Null after the no-argument constructor until setCallInfo or parceling fills it; isIncoming,
     * getCallId and toString all dereference it, so it must be set before they are called.
     */
    CallInfo mCallInfo;

    long mConnectionTime;

    @Nullable String remoteName;

    @Nullable String inceptionNumber;

    @Nullable String ringtoneUri;

    @Nullable String mergedWithCallId;

    public CallInfoContaiter() {
    }

    public CallInfoContaiter(CallInfo callInfo) {
        mCallInfo = callInfo;
    }

    public void setConnectionTime(long time) {
        mConnectionTime = time;

    }

    public long getConnectionTime() {
        return mConnectionTime;
    }

    /**
     * True only when the wrapped CallInfo reports CallType.INCOMING; every other type counts as
     * not incoming.
     */
    public boolean isIncoming() {
        return getCallInfo().getCallType() == CallType.INCOMING;
    }


    public void setCallInfo(CallInfo callInfo) {
        mCallInfo = callInfo;
    }

    public CallInfo getCallInfo() {
        return mCallInfo;
    }


    /**
     * Delegates to the wrapped CallInfo, so the id changes if setCallInfo replaces it.
     */
    public String getCallId() {
        return mCallInfo.getCallID();
    }

    @Nullable
    public String getInceptionNumber() {
        return inceptionNumber;
    }

    public void setInceptionNumber(@Nullable String inceptionNumber) {
        this.inceptionNumber = inceptionNumber;
    }

    @Nullable
    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(@Nullable String remoteName) {
        this.remoteName = remoteName;
    }

    /**
     * Backed by the ringtoneUri field, which is the value the parcel wrapper writes and reads.
     */
    @Nullable
    public String getDistinctiveRingtoneUrl() {
        return ringtoneUri;
    }

    public void setDistinctiveRingtoneUrl(@Nullable String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    @Nullable
    public String getMergedWithCallId() {
        return mergedWithCallId;
    }

    public void setMergedWithCallId(@Nullable String mergedWithCallId) {
        this.mergedWithCallId = mergedWithCallId;
    }

    @Override
    public String toString() {
        // Prints only the call state of the wrapped CallInfo instead of the whole object, and
        // leaves out ringtoneUri.
        return "CallInfoContaiter{" + "mCallInfo=" + mCallInfo.getCallState() + ", mConnectionTime=" + mConnectionTime
                + ", remoteName='" + remoteName + '\'' + ", inceptionNumber='" + inceptionNumber + '\''
                + ", mergedWithCallId='" + mergedWithCallId + '\'' + '}';
    }

}
