/*
 * Push model for a configuration change, identified by an immutable type string, for which five
 * TYPE_ constants are offered, plus a mutable timestamp. Equality and hashing use only type and
 * timestamp, and copy builds an equal instance that also carries the inherited category, data and
 * local number.
 */
package com.dortevik.android.asl.push.models;

import com.dortevik.android.asl.utils.Copyable;

import java.util.Objects;

public class ConfigChangePush extends BasePushMessageModel implements Copyable<ConfigChangePush> {

    public static final String TYPE_ACCOUNT = "account";
    public static final String TYPE_USER = "user";
    public static final String TYPE_DEVICE = "device";
    public static final String TYPE_SMS_BOX = "oomasmsbox";
    public static final String TYPE_CALLFLOW = "callflow";

    private final String type;
    private long timestamp;

    public ConfigChangePush(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigChangePush that = (ConfigChangePush) o;
        // Inherited category, data and local number are not compared, so two pushes with the same
        // type and timestamp but different data are equal.
        return timestamp == that.timestamp &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, timestamp);
    }

    @Override
    public ConfigChangePush copy() {
        ConfigChangePush copy = new ConfigChangePush(getType());
        copy.setCategory(getCategory());
        copy.setData(getData());
        copy.setLocalNumber(getLocalNumber());
        copy.setTimestamp(getTimestamp());
        return copy;
    }
}
