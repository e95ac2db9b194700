package com.dortevik.android.asl.push.models;

import androidx.annotation.NonNull;

/**
 * What every push carries: its category, the local number it is addressed to, the time it was
 * sent (-1 when unknown) and the raw push data as JSON.
 */
public abstract class BasePushMessageModel {

    public static final long TIMESTAMP_UNDEFINED = -1;

    private String category;
    private String localNumber;
    private String data;
    private long timestamp = TIMESTAMP_UNDEFINED;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    /**
     * The push data as a JSON object.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{category=" + category + ", localNumber=" + localNumber
                + ", timestamp=" + getTimestamp() + ", data=" + data + '}';
    }
}
