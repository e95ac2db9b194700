/*
 * Represents one row of the SQLite table extension_phone_number_table, linking an extension to a
 * phone number for an account login, with a flag marking fax numbers. A fresh
 * ExtensionNumbersConverter, created on each getDbModelConverter call, maps the model to and from
 * its row.
 */
package com.dortevik.android.asl.models;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.converters.ExtensionNumbersConverter;

public class ExtensionNumbersModel implements ModelInterface {
    private int id = 0;
    /**
     * Only accountLogin starts as an empty string; extension and number start null.
     */
    private String extension, number, accountLogin = "";
    /**
     * Boxed and defaulting to false, but setIsFaxNumber accepts null, so getIsFaxNumber can return
     * null and callers that unbox it must check first.
     */
    private Boolean isFaxNumber = false;

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public String getNamespace() {
        return "extension_phone_number";
    }

    @Override
    public String getDbTable() {
        return "extension_phone_number_table";
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return new ExtensionNumbersConverter();
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Boolean getIsFaxNumber() {
        return isFaxNumber;
    }

    public void setIsFaxNumber(Boolean fax) {
        this.isFaxNumber = fax;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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
