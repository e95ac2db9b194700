/*
 * Advanced settings for an account and extension: an outgoing caller id, where the literal
 * "Blocked" marks a blocked caller id, and a mobile-use flag. Only those two fields carry @Expose
 * and JSON names, so when Gson is built to require @Expose, only they are read or written. The row
 * id, extension and account id are filled locally and stored in SQLite through AdvancedConverter.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.converters.AdvancedConverter;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ModelStorageType;

public class AdvancedModel implements ModelInterface {

    private static final String ADVANCED_NAMESPACE = "advanced";
    private static final String CHOSEN_CALLER_ID_BLOCKED = "Blocked";

    /**
     * Boxed so that it can be null before a database id is assigned; getId turns that null into 0.
     */
    private Integer id;
    private String extension;
    private String accountID;

    @Expose
    @SerializedName("outgoing_caller_id")
    private String outgoingCallerId;

    @Expose
    @SerializedName("allow_user_mobile")
    private Boolean allowUserMobile;

    @Override
    public int getId() {
        return id == null ? 0 : id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOutgoingCallerId() {
        return outgoingCallerId;
    }

    public void setOutgoingCallerId(String outgoingCallerId) {
        this.outgoingCallerId = outgoingCallerId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return new AdvancedConverter();
    }

    public boolean isBlockedCallerIdChosen() {
        // Calling equals on the constant makes a null caller id give false instead of throwing,
        // and the match is case-sensitive, so "blocked" is not treated as blocked.
        return CHOSEN_CALLER_ID_BLOCKED.equals(outgoingCallerId);
    }

    public void setBlockedCallerId() {
        // Overwrites any chosen number, so isBlockedCallerIdChosen returns true until
        // setOutgoingCallerId is called again.
        outgoingCallerId = CHOSEN_CALLER_ID_BLOCKED;
    }

    @Override
    public String getDbTable() {
        return "advanced_table";
    }

    @Override
    public String getNamespace() {
        return ADVANCED_NAMESPACE;
    }
}
