/*
 * Holds one call's remote number, state, type, hold state, anonymity flag, duration and ID as a
 * mutable bean that can be passed as a Parcelable. Each of the three state values can be set
 * directly or from an integer code, which the type's companion fromValue maps. Parcelling goes
 * back through getValue, and writeToParcel and CREATOR must handle the same fields in the same
 * order.
 */
package com.dortevik.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.callmanager.CallState;
import com.dortevik.callmanager.CallType;
import com.dortevik.callmanager.HoldState;

public class CallInfo implements Parcelable {

    private String remoteNumber;
    private CallState callState;
    private boolean anonymous;
    private int duration;
    private CallType callType;
    private String callID;
    /**
     * Starts as PROCESSING, so this field is never null on a fresh instance, unlike callState and
     * callType, which stay null until set.
     */
    private HoldState holdState = HoldState.PROCESSING;

    public CallInfo() {
    }


    public CallState getCallState() {
        return callState;
    }

    public void setCallStateInt(int callState) {
        this.callState = CallState.Companion.fromValue(callState);
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public void setRemoteNumber(String remoteNumber) {
        this.remoteNumber = remoteNumber;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = CallType.Companion.fromValue(callType);
    }


    public void setCallType(CallType callType) {
        this.callType = callType;
    }



    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public HoldState getHoldState() {
        return holdState;
    }

    public void setHoldState(int holdState) {
        this.holdState = HoldState.Companion.fromValue(holdState);
    }

    public void setHoldState(HoldState holdState) {
        this.holdState = holdState;
    }

    /**
     * Maps only to HOLD or UNHOLD; PROCESSING comes only from the other two overloads or the
     * initial value.
     */
    public void setHoldState(boolean isOnHold) {
        this.holdState = isOnHold ? HoldState.HOLD : HoldState.UNHOLD;
    }

    /**
     * Assigns each field, so the copy shares the same String and state objects; every setter
     * replaces a field rather than changing it, so later setters on one instance never reach the
     * other.
     */
    public CallInfo copy() {
        CallInfo info = new CallInfo();
        info.remoteNumber = remoteNumber;
        info.callState = callState;
        info.anonymous = anonymous;
        info.duration = duration;
        info.callType = callType;
        info.callID = callID;
        info.holdState = holdState;
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * callState and callType must be set first: a fresh CallInfo leaves them null, and getValue on
     * null throws NullPointerException. The boolean is written as 1 or 0 and read back as true for
     * any value above zero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remoteNumber);
        dest.writeInt(this.callState.getValue());
        dest.writeInt(this.anonymous ? 1 : 0);
        dest.writeInt(this.duration);
        dest.writeInt(this.callType.getValue());
        dest.writeString(this.callID);
        dest.writeInt(this.holdState.getValue());
    }

    /**
     * Android finds this field by the name CREATOR. It reads fields in exactly the writeToParcel
     * order, and any mismatch would shift every later value into the wrong field.
     */
    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel source) {
            CallInfo info = new CallInfo();
            info.remoteNumber = source.readString();
            info.callState = CallState.Companion.fromValue(source.readInt());
            info.anonymous = source.readInt() > 0;
            info.duration = source.readInt();
            info.callType = CallType.Companion.fromValue(source.readInt());
            info.callID = source.readString();
            info.holdState = HoldState.Companion.fromValue(source.readInt());
            return info;
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    /**
     * Like writeToParcel, this needs callType and callState to be set, and it prints all three
     * states as their integer codes.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Remote number: ").append(remoteNumber);
        builder.append("\nDuration: ").append(duration);
        builder.append("\nCall ID: ").append(callID);
        builder.append("\nAnonymous: ").append(anonymous);
        builder.append("\nCallType: ").append(callType.getValue());
        builder.append("\nCallState: ").append(callState.getValue());
        builder.append("\nholdState: ").append(holdState.getValue());
        return builder.toString();
    }

}
