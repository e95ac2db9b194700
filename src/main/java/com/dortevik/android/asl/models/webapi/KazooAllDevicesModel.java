package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A devices listing, `{"data": [device, ...]}`, e.g. the devices of a user or those matching a
 * hardware id.
 */
public class KazooAllDevicesModel {

    /** Null when the answer has no data array. */
    @SerializedName("data")
    private List<KazooDeviceModel> data;

    public List<KazooDeviceModel> getData() {
        return data;
    }

    public void setData(List<KazooDeviceModel> data) {
        this.data = data;
    }
}
