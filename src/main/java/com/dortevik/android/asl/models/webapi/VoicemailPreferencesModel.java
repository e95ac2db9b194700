package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The voicemail section of an extension's preferences: how long calls ring before voicemail picks
 * up, and whether the user may listen in while a caller leaves a message.
 */
public class VoicemailPreferencesModel {

    /** Seconds of ringing before voicemail answers. */
    @Expose
    @SerializedName("pickup_time")
    private Integer pickupTime;

    @Expose
    @SerializedName("voicemail_monitoring")
    private Boolean voicemailMonitoring;

    public VoicemailPreferencesModel() {
    }

    public VoicemailPreferencesModel(Integer pickupTime, Boolean voicemailMonitoring) {
        this.pickupTime = pickupTime;
        this.voicemailMonitoring = voicemailMonitoring;
    }

    public Integer getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Integer pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Boolean getVoicemailMonitoring() {
        return voicemailMonitoring;
    }

    public void setVoicemailMonitoring(Boolean voicemailMonitoring) {
        this.voicemailMonitoring = voicemailMonitoring;
    }
}
