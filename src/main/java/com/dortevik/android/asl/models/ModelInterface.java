package com.dortevik.android.asl.models;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;

/**
 * A model that ModelStorageManager can keep: where it is stored (an SQLite table through its
 * converter, or SharedPreferences under its namespace) and which stored row it is.
 */
public interface ModelInterface {

    ModelStorageType getStorageType();

    /**
     * Row id of the model; 0 (or a negative value) for a model not read from storage.
     */
    int getId();

    /**
     * Key the model is stored under when it lives in SharedPreferences.
     */
    String getNamespace();

    /**
     * Table of an SQLITE_DB model; null for models kept elsewhere.
     */
    String getDbTable();

    /**
     * Converter between the model and a table row; null for models kept elsewhere.
     */
    IDbModelConverter getDbModelConverter();
}
