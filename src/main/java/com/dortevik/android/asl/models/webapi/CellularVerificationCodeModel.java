package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of `accounts/{account_id}/ooma_verification`, which sends a verification code to the
 * user's cell number: `{"data": "<code>"}`.
 */
public class CellularVerificationCodeModel {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
