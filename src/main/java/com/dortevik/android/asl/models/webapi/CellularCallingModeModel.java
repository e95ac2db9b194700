package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the `accounts/{account_id}/ooma_cellular/outgoing` request that makes the server place
 * a call over the user's cell phone: `{"data": {"user_id", "cellular_call_numbers": {...}}}`.
 */
public class CellularCallingModeModel {

    @SerializedName("data")
    private CellularCallModel cellularCallModel;

    public CellularCallModel getCellularCallModel() {
        return cellularCallModel;
    }

    public void setCellularCallModel(CellularCallModel cellularCallModel) {
        this.cellularCallModel = cellularCallModel;
    }
}
