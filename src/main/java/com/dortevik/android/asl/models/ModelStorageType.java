package com.dortevik.android.asl.models;

/**
 * Where ModelStorageManager keeps a model.
 */
public enum ModelStorageType {
    /** One row per model in the table named by ModelInterface.getDbTable. */
    SQLITE_DB,
    /** One serialized object under the namespace named by ModelInterface.getNamespace. */
    SHARED_PREFERENCES
}
