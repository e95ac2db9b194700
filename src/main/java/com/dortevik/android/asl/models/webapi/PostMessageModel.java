package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A message to send (POST messaging): from which of the user's numbers, to which numbers, its
 * text and uploaded media ids. timestamp is the time of the last update the app has, so the answer
 * carries what changed since.
 */
public class PostMessageModel {

    /** Id the app gave the message, to match the server's copy with the local one. */
    @SerializedName("clientId")
    private String clientId;

    @SerializedName("localNumber")
    private String localNumber;

    @SerializedName("remoteNumbers")
    private List<String> remoteNumbers;

    @SerializedName("text")
    private String text;

    @SerializedName("media")
    private List<String> media;

    /** True when the message is sent again after a failure. */
    @SerializedName("retry")
    private boolean retry;

    @SerializedName("timestamp")
    private long timestamp;

    /** User name of the sender, for shared boxes. */
    @SerializedName("postedBy")
    private String postedBy;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public List<String> getRemoteNumbers() {
        return remoteNumbers;
    }

    public void setRemoteNumbers(List<String> remoteNumbers) {
        this.remoteNumbers = remoteNumbers;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getMedia() {
        return media;
    }

    public void setMedia(List<String> media) {
        this.media = media;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }
}
