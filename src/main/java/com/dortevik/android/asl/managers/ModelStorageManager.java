package com.dortevik.android.asl.managers;

import android.content.Context;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.models.ModelInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores models where their storage type says: SQLite rows for SQLITE_DB models, serialized
 * objects for SHARED_PREFERENCES models. The model passed to a read or delete is a template: its
 * class, table, namespace and converter say what to read, and for deletes its where clause says
 * which rows. Methods taking a converter use it instead of the model's own.
 */
public abstract class ModelStorageManager extends AbsManager {

    public ModelStorageManager(Context context) {
        super(context);
    }

    /**
     * Every stored model of the template's kind.
     */
    public abstract ArrayList<ModelInterface> getCollection(ModelInterface model);

    public abstract ArrayList<ModelInterface> getCollection(ModelInterface model, IDbModelConverter converter);

    /**
     * The stored models of the template's kind whose columns equal the given values.
     */
    public abstract ArrayList<ModelInterface> getCollectionFiltered(ModelInterface model, Map<String, String> filter);

    public abstract ArrayList<ModelInterface> getCollectionFiltered(ModelInterface model, Map<String, String> filter,
                                                                    IDbModelConverter converter);

    /**
     * Writes the model over its stored row(s), or adds it when none is stored.
     */
    public abstract boolean storeData(ModelInterface model);

    public abstract boolean storeData(ModelInterface model, IDbModelConverter converter);

    /**
     * storeData for every model, in one transaction.
     */
    public abstract boolean storeData(List<? extends ModelInterface> models);

    /**
     * Adds every model as a new row, in one transaction.
     */
    public abstract boolean insertData(List<? extends ModelInterface> models);

    /**
     * Replaces every stored model of the template's kind, as selected by the template's where
     * clause, with the given models.
     */
    public abstract boolean updateData(List<? extends ModelInterface> models, ModelInterface template);

    /**
     * Replaces the stored models of the list's kind that belong to the login with the list. An
     * empty list changes nothing, since its kind is unknown.
     */
    public abstract boolean updateDataForLogin(String login, List<? extends ModelInterface> models);

    /**
     * Sets the given column values on the rows of the template's kind that belong to the account
     * (login and extension). A null extension matches the login alone.
     */
    public abstract boolean updateDataForAccount(ModelInterface template, String login, String extension,
                                                 Map<String, String> values);

    /**
     * Removes the stored row(s) selected by the model's where clause.
     */
    public abstract boolean deleteData(ModelInterface model);

    public abstract boolean deleteModels(List<? extends ModelInterface> models);

    /**
     * Removes every stored model of the template's kind.
     */
    public abstract boolean deleteAllSpecifiedModels(ModelInterface template);

    /**
     * Same as deleteAllSpecifiedModels.
     */
    public abstract boolean clearAll(ModelInterface template);

    /**
     * Removes the stored models of the template's kind that belong to the login.
     */
    public abstract boolean clearAll(ModelInterface template, String login);

    /**
     * Storage outlives logouts.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }
}
