/*
 * Voicemail preferences for one account and extension: a pickup time and a monitoring flag, plus a
 * row id. Instances come from the no-arg, the two-value or the copy constructor and are stored in
 * SQLite through VoicemailPrefsConverter, under the table and namespace names returned by the last
 * two methods.
 */
package com.dortevik.android.asl.models.accountprefs;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.converters.VoicemailPrefsConverter;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ModelStorageType;

public class VoicemailAccountPreferencesModel implements ModelInterface {
    private int id;
    private int pickupTime;
    private boolean voicemailMonitoring;
    /**
     * The account and extension start as "" rather than null, so the constructors that do not set
     * them never leave them null.
     */
    private String accountID = "";
    private String extension = "";

    public VoicemailAccountPreferencesModel() {
    }

    /**
     * Sets only the two preference values; the id stays 0, and accountID and extension stay "".
     */
    public VoicemailAccountPreferencesModel(int pickupTime, boolean voicemailMonitoring) {
        this.pickupTime = pickupTime;
        this.voicemailMonitoring = voicemailMonitoring;
    }

    /**
     * Copies every field one by one. The strings are immutable, so later setter calls on either
     * object never change the other.
     */
    public VoicemailAccountPreferencesModel(VoicemailAccountPreferencesModel original) {
        this.id = original.id;
        this.pickupTime = original.pickupTime;
        this.voicemailMonitoring = original.voicemailMonitoring;
        this.accountID = original.accountID;
        this.extension = original.extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(int pickupTime) {
        this.pickupTime = pickupTime;
    }

    public boolean isVoicemailMonitoring() {
        return voicemailMonitoring;
    }

    public void setVoicemailMonitoring(boolean voicemailMonitoring) {
        this.voicemailMonitoring = voicemailMonitoring;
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
        // Returns a new converter instance per call.
        return new VoicemailPrefsConverter();
    }

    @Override
    public String getDbTable() {
        return "voicemail_prefs_table";
    }

    @Override
    public String getNamespace() {
        return "voicemail_preferences";
    }
}
