package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * A device as listed by the devices listings of an account or user (a summary, not the full
 * device document).
 */
public class KazooDeviceModel {

    /**
     * Device type the app gives the devices it creates for a handset.
     */
    public static final String DEVICE_TYPE_MOBILE = "sip_device";

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /** SIP user name of the device. */
    @SerializedName("username")
    private String username;

    @SerializedName("owner_id")
    private String ownerId;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("enabled")
    private Boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True for the kind of device the mobile app registers.
     */
    public boolean isMobilePhone() {
        return DEVICE_TYPE_MOBILE.equals(deviceType);
    }
}
