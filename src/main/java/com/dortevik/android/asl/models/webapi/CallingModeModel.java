/*
 * Gson reads the device calling mode into this class and its nested Data, which holds three flags
 * for incoming, outgoing and cellular calling; the setters let the app build or change a mode in
 * memory.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Calling mode of a device, from `accounts/{account_id}/devices/{device_id}/calling_mode`:
 * `{"data": {"inbound_enabled", "outbound_enabled", "cellular_enabled"}}`.
 */
public class CallingModeModel {

    /**
     * Null when the answer carries no data object, so check it before reading any flag.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * All three flags are primitive booleans, so a key that is missing or null in the JSON
         * reads as false, never as null.
         */
        @SerializedName("inbound_enabled")
        private boolean inboundEnabled;

        @SerializedName("outbound_enabled")
        private boolean outboundEnabled;

        @SerializedName("cellular_enabled")
        private boolean cellularEnabled;

        public boolean getInboundEnabled() {
            return inboundEnabled;
        }

        public void setInboundEnabled(boolean inboundEnabled) {
            this.inboundEnabled = inboundEnabled;
        }

        public boolean getOutboundEnabled() {
            return outboundEnabled;
        }

        public void setOutboundEnabled(boolean outboundEnabled) {
            this.outboundEnabled = outboundEnabled;
        }

        public boolean getCellularEnabled() {
            return cellularEnabled;
        }

        public void setCellularEnabled(boolean cellularEnabled) {
            this.cellularEnabled = cellularEnabled;
        }
    }
}
