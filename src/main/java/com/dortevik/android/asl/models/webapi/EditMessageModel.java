package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Marks messages of one of the user's numbers (read, unread, delivered): which messages, and the
 * time of the last update the app has, so the answer carries what changed since.
 */
public class EditMessageModel {

    @SerializedName("localNumber")
    private String localNumber;

    @SerializedName("msgIds")
    private List<String> msgIds;

    @SerializedName("timestamp")
    private long timestamp;

    public String getLocalNumber() {
        return localNumber;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
