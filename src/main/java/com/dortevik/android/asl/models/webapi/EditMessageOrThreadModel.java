package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Marks or deletes messages, or whole threads: a thread is named by its remote numbers, and
 * createdTo limits the change to messages created up to that time.
 */
public class EditMessageOrThreadModel extends EditMessageModel {

    @SerializedName("remoteNumbers")
    private List<String> remoteNumbers;

    @SerializedName("createdTo")
    private Long createdTo;

    public List<String> getRemoteNumbers() {
        return remoteNumbers;
    }

    public void setRemoteNumbers(List<String> remoteNumbers) {
        this.remoteNumbers = remoteNumbers;
    }

    public Long getCreatedTo() {
        return createdTo;
    }

    public void setCreatedTo(Long createdTo) {
        this.createdTo = createdTo;
    }
}
