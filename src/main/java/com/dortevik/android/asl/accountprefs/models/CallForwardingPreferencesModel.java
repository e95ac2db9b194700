package com.dortevik.android.asl.accountprefs.models;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ModelStorageType;

/**
 * Call forwarding of one user: whether calls also ring an external number, that number, and
 * whether the callee must press a key to take the call ("extended prompt"). Kept in SQLite
 * (callforwarding_table) through {@link CallForwardingPreferencesConverter}.
 *
 * <p>{@code accountID} is the account login and {@code number} the user's own number; the
 * stored rows are looked up by those ("account_number", "callforwarding_number").
 */
public class CallForwardingPreferencesModel implements ModelInterface {
    private int id;
    private String accountID = "";
    private String extension = "";
    private String number;
    private boolean ringExternalNumber;
    private String externalNumber;
    private boolean extendedPrompt;

    public CallForwardingPreferencesModel() {
    }

    /**
     * Field-by-field copy.
     */
    public CallForwardingPreferencesModel(CallForwardingPreferencesModel original) {
        this.id = original.id;
        this.accountID = original.accountID;
        this.extension = original.extension;
        this.number = original.number;
        this.ringExternalNumber = original.ringExternalNumber;
        this.externalNumber = original.externalNumber;
        this.extendedPrompt = original.extendedPrompt;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Also readable as {@link #getRingExternalNumber()}.
     */
    public boolean isRingExternalNumber() {
        return ringExternalNumber;
    }

    public boolean getRingExternalNumber() {
        return ringExternalNumber;
    }

    public void setRingExternalNumber(boolean ringExternalNumber) {
        this.ringExternalNumber = ringExternalNumber;
    }

    public String getExternalNumber() {
        return externalNumber;
    }

    public void setExternalNumber(String externalNumber) {
        this.externalNumber = externalNumber;
    }

    /**
     * Also readable as {@link #getExtendedPrompt()}.
     */
    public boolean isExtendedPrompt() {
        return extendedPrompt;
    }

    public boolean getExtendedPrompt() {
        return extendedPrompt;
    }

    public void setExtendedPrompt(boolean extendedPrompt) {
        this.extendedPrompt = extendedPrompt;
    }

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return new CallForwardingPreferencesConverter();
    }

    @Override
    public String getDbTable() {
        return CallForwardingPreferencesConverter.TABLE;
    }

    @Override
    public String getNamespace() {
        return "callforwarding_preferences";
    }

    @Override
    public String toString() {
        return "CallForwardingPreferencesModel{accountID='" + accountID + "', extension='" + extension
                + "', number='" + number + "', ringExternalNumber=" + ringExternalNumber
                + ", externalNumber='" + externalNumber + "', extendedPrompt=" + extendedPrompt + '}';
    }
}
