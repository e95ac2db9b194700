/*
 * Gson writes this object under the snake_case keys named in the annotations; it nests a
 * CellularCallNumbersModel, and CellularCallingModeModel wraps it as the data object of the
 * request body.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * A cellular call request for a user: who places it and its numbers.
 */
public class CellularCallModel {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("cellular_call_numbers")
    private CellularCallNumbersModel cellularCallNumbers;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CellularCallNumbersModel getCellularCallNumbers() {
        return cellularCallNumbers;
    }

    public void setCellularCallNumbers(CellularCallNumbersModel cellularCallNumbers) {
        this.cellularCallNumbers = cellularCallNumbers;
    }
}
