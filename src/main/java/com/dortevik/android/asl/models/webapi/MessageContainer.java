package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every messaging request body: `{"data": <model>}`. The model is written with its
 * own fields, whatever its class.
 */
public class MessageContainer {

    @SerializedName("data")
    private final Object data;

    public MessageContainer(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
