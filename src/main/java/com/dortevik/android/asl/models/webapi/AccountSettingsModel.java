package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * The mobile features enabled for a user, from
 * `accounts/{account_id}/users/{owner_id}/oomamobilefeatures`: `{"data": {...}}`. A flag the
 * server leaves out reads false.
 */
public class AccountSettingsModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /** SMS/MMS messaging. */
        @SerializedName("sms_enabled")
        private boolean smsEnabled;

        /** Use of the mobile app; a new device may be added only when set. */
        @SerializedName("mobile_enabled")
        private boolean mobileEnabled;

        /** Cellular calling mode (calls bridged over the cell network). */
        @SerializedName("cellular_enabled")
        private boolean cellularEnabled;

        @SerializedName("call_screening_enabled")
        private boolean callScreeningEnabled;

        /** Ringing the user's devices one after another instead of all at once. */
        @SerializedName("ring_specific_order_enabled")
        private boolean ringSpecificOrderEnabled;

        @SerializedName("fax_enabled")
        private boolean faxEnabled;

        /** Recording started and stopped by the user during a call. */
        @SerializedName("call_recording_enabled")
        private boolean callRecordingEnabled;

        public boolean getSmsEnabled() {
            return smsEnabled;
        }

        public void setSmsEnabled(boolean smsEnabled) {
            this.smsEnabled = smsEnabled;
        }

        public boolean getMobileEnabled() {
            return mobileEnabled;
        }

        public void setMobileEnabled(boolean mobileEnabled) {
            this.mobileEnabled = mobileEnabled;
        }

        public boolean getCellularEnabled() {
            return cellularEnabled;
        }

        public void setCellularEnabled(boolean cellularEnabled) {
            this.cellularEnabled = cellularEnabled;
        }

        public boolean getCallScreeningEnabled() {
            return callScreeningEnabled;
        }

        public void setCallScreeningEnabled(boolean callScreeningEnabled) {
            this.callScreeningEnabled = callScreeningEnabled;
        }

        public boolean getRingSpecificOrderEnabled() {
            return ringSpecificOrderEnabled;
        }

        public void setRingSpecificOrderEnabled(boolean ringSpecificOrderEnabled) {
            this.ringSpecificOrderEnabled = ringSpecificOrderEnabled;
        }

        public boolean getFaxEnabled() {
            return faxEnabled;
        }

        public void setFaxEnabled(boolean faxEnabled) {
            this.faxEnabled = faxEnabled;
        }

        public boolean getCallRecordingEnabled() {
            return callRecordingEnabled;
        }

        public void setCallRecordingEnabled(boolean callRecordingEnabled) {
            this.callRecordingEnabled = callRecordingEnabled;
        }
    }
}
