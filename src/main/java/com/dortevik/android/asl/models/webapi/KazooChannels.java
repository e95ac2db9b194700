package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Active calls (channels) of the account from `accounts/{account_id}/channels`:
 * `{"data": [{"uuid", "presence_id"}, ...]}`.
 */
public class KazooChannels {

    @SerializedName("data")
    private List<KazooChannelData> data = new ArrayList<>();

    /**
     * Never null: an answer without data reads as no channels.
     */
    public List<KazooChannelData> getData() {
        return data != null ? data : new ArrayList<>();
    }

    public void setData(List<KazooChannelData> data) {
        this.data = data;
    }
}
