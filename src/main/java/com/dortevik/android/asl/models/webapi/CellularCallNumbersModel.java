package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * The numbers of a call placed over the cellular network: the number dialled, the user's cell
 * number the server calls first, and the bridge number that joins the two.
 */
public class CellularCallNumbersModel {

    @SerializedName("destination_number")
    private String destinationNumber;

    @SerializedName("caller_number")
    private String callerNumber;

    @SerializedName("bridge_number")
    private String bridgeNumber;

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }

    public void setBridgeNumber(String bridgeNumber) {
        this.bridgeNumber = bridgeNumber;
    }
}
