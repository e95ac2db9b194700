/*
 * Represents one row of the SQLite table dids_table, pairing an extension with a DID number for an
 * account login; the storage layer uses the namespace, table name and converter returned here to
 * read and write it. id stays 0 until a stored row's id is set.
 */
package com.dortevik.android.asl.models;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.converters.DidsConverter;

public class DidModel implements ModelInterface {
    private int id = 0;
    /**
     * Only accountLogin is initialised, to an empty string; extension and did start null.
     */
    private String extension, did, accountLogin = "";

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public String getNamespace() {
        return "dids";
    }

    @Override
    public String getDbTable() {
        return "dids_table";
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        // A new converter is created on every call.
        return new DidsConverter();
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getAccountLogin() {
        return accountLogin;
    }

    public void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
