package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The call forwarding section of an extension's preferences: where calls go and whether the
 * callee must press a key to take a forwarded call.
 */
public class CallForwardPreferencesModel {

    @Expose
    @SerializedName("enabled")
    private Boolean enabled;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("require_keypress")
    private Boolean requireKeypress;

    @Expose
    @SerializedName("keep_caller_id")
    private Boolean keepCallerId;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getRequireKeypress() {
        return requireKeypress;
    }

    public void setRequireKeypress(Boolean requireKeypress) {
        this.requireKeypress = requireKeypress;
    }

    public Boolean getKeepCallerId() {
        return keepCallerId;
    }

    public void setKeepCallerId(Boolean keepCallerId) {
        this.keepCallerId = keepCallerId;
    }
}
