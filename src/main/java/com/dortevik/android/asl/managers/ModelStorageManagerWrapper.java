package com.dortevik.android.asl.managers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.managers.storage.AslDatabaseHelper;
import com.dortevik.android.asl.managers.storage.DataCorruptedException;
import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.tables.AccountRelationTable;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ModelStorageType;
import com.dortevik.android.asl.utils.ASLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The storage behind the "model_storage" key. SQLITE_DB models go through their converters to the
 * app database; SHARED_PREFERENCES models are kept as JSON in a preferences file named after their
 * namespace, one entry per model id. A table that is written before it exists, or with a column it
 * lacks, gets the table or column first, so every converter's layout can be stored.
 */
public class ModelStorageManagerWrapper extends ModelStorageManager {

    private static final String LOG_TAG = "ModelStorage: ";
    private static final String PREFERENCES_ENTRY_PREFIX = "model_";

    private final AslDatabaseHelper mDatabaseHelper;
    private final Gson mGson = new Gson();
    /** Known columns per table, filled on the first write to the table. */
    private final Map<String, Set<String>> mTableColumns = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mLogoutRequested;

    public ModelStorageManagerWrapper(Context context) {
        super(context);
        mDatabaseHelper = new AslDatabaseHelper(context);
    }

    private SQLiteDatabase getDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    private static boolean isPreferencesModel(ModelInterface model) {
        return model.getStorageType() == ModelStorageType.SHARED_PREFERENCES;
    }

    private static IDbModelConverter converterOf(ModelInterface model, IDbModelConverter converter) {
        return converter != null ? converter : model.getDbModelConverter();
    }

    // region reads

    @Override
    public ArrayList<ModelInterface> getCollection(ModelInterface model) {
        return getCollection(model, null);
    }

    @Override
    public synchronized ArrayList<ModelInterface> getCollection(ModelInterface model, IDbModelConverter converter) {
        if (isPreferencesModel(model)) {
            return readPreferences(model);
        }
        return query(model.getDbTable(), null, null, converterOf(model, converter));
    }

    @Override
    public ArrayList<ModelInterface> getCollectionFiltered(ModelInterface model, Map<String, String> filter) {
        return getCollectionFiltered(model, filter, null);
    }

    @Override
    public synchronized ArrayList<ModelInterface> getCollectionFiltered(ModelInterface model, Map<String, String> filter,
                                                                        IDbModelConverter converter) {
        if (isPreferencesModel(model)) {
            return readPreferences(model);
        }
        Pair<String, String[]> where = createFilterWhere(filter);
        return query(model.getDbTable(), where.first, where.second, converterOf(model, converter));
    }

    private ArrayList<ModelInterface> query(String table, String where, String[] args, IDbModelConverter converter) {
        ArrayList<ModelInterface> result = new ArrayList<>();
        if (TextUtils.isEmpty(table) || converter == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, null, where, bindArgs(args), null, null, null);
            while (cursor.moveToNext()) {
                try {
                    ModelInterface item = converter.convert(cursor);
                    if (item != null) {
                        result.add(item);
                    }
                } catch (EncryptionFailException e) {
                    ASLog.e(LOG_TAG + "stored data of " + table + " can't be decrypted", e);
                    requestLogout(ILoginManager.LogoutType.ENCRYPTION_FAIL);
                } catch (DataCorruptedException e) {
                    ASLog.e(LOG_TAG + "stored data of " + table + " is corrupted", e);
                    requestLogout(ILoginManager.LogoutType.EMERGENCY);
                } catch (RuntimeException e) {
                    ASLog.e(LOG_TAG + "skipping unreadable row of " + table, e);
                }
            }
        } catch (SQLException e) {
            // A table or column that was never written reads as empty.
            ASLog.w(LOG_TAG + "query on " + table + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // endregion

    // region writes

    @Override
    public boolean storeData(ModelInterface model) {
        return storeData(model, null);
    }

    @Override
    public synchronized boolean storeData(ModelInterface model, IDbModelConverter converter) {
        if (model == null) {
            return false;
        }
        if (isPreferencesModel(model)) {
            return writePreferences(model);
        }
        try {
            return store(getDatabase(), model, converterOf(model, converter));
        } catch (SQLException e) {
            ASLog.e(LOG_TAG + "storing into " + model.getDbTable() + " failed", e);
            return false;
        }
    }

    @Override
    public synchronized boolean storeData(List<? extends ModelInterface> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        boolean success = true;
        List<ModelInterface> dbModels = new ArrayList<>();
        for (ModelInterface model : models) {
            if (isPreferencesModel(model)) {
                success &= writePreferences(model);
            } else {
                dbModels.add(model);
            }
        }
        if (dbModels.isEmpty()) {
            return success;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ModelInterface model : dbModels) {
                success &= store(db, model, model.getDbModelConverter());
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ASLog.e(LOG_TAG + "storing models failed", e);
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    @Override
    public synchronized boolean insertData(List<? extends ModelInterface> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        boolean success = true;
        db.beginTransaction();
        try {
            for (ModelInterface model : models) {
                if (isPreferencesModel(model)) {
                    success &= writePreferences(model);
                } else {
                    success &= insert(db, model, model.getDbModelConverter());
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ASLog.e(LOG_TAG + "inserting models failed", e);
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    @Override
    public synchronized boolean updateData(List<? extends ModelInterface> models, ModelInterface template) {
        if (template == null) {
            return false;
        }
        if (isPreferencesModel(template)) {
            clearPreferences(template);
            return models == null || models.isEmpty() || storeData(models);
        }
        SQLiteDatabase db = getDatabase();
        IDbModelConverter templateConverter = template.getDbModelConverter();
        boolean success = true;
        db.beginTransaction();
        try {
            delete(db, template.getDbTable(), templateConverter.createWhereAndArgs(template));
            if (models != null) {
                for (ModelInterface model : models) {
                    IDbModelConverter converter = model.getDbModelConverter();
                    // Rows the template did not select are replaced one by one, so no model is
                    // stored twice.
                    delete(db, model.getDbTable(), converter.createWhereAndArgs(model));
                    success &= insert(db, model, converter);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ASLog.e(LOG_TAG + "updating " + template.getDbTable() + " failed", e);
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    @Override
    public synchronized boolean updateDataForLogin(String login, List<? extends ModelInterface> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        ModelInterface first = models.get(0);
        if (isPreferencesModel(first)) {
            return storeData(models);
        }
        SQLiteDatabase db = getDatabase();
        String table = first.getDbTable();
        boolean success = true;
        db.beginTransaction();
        try {
            ensureColumns(db, table, first.getDbModelConverter().convert(first));
            db.delete(table, AccountRelationTable.KEY_ACCOUNT_NUMBER + " =?", bindArgs(new String[]{login}));
            for (ModelInterface model : models) {
                success &= insert(db, model, model.getDbModelConverter());
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ASLog.e(LOG_TAG + "replacing " + table + " rows of a login failed", e);
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    @Override
    public synchronized boolean updateDataForAccount(ModelInterface template, String login, String extension,
                                                     Map<String, String> values) {
        if (template == null || values == null || values.isEmpty() || isPreferencesModel(template)) {
            return false;
        }
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        String where = AccountRelationTable.KEY_ACCOUNT_NUMBER + " =?";
        String[] args = new String[]{login};
        if (extension != null) {
            where += " AND " + AccountRelationTable.KEY_ACCOUNT_EXTENSION + " =?";
            args = new String[]{login, extension};
        }
        try {
            return getDatabase().update(template.getDbTable(), contentValues, where, bindArgs(args)) > 0;
        } catch (SQLException e) {
            ASLog.w(LOG_TAG + "updating account rows of " + template.getDbTable() + " failed: " + e.getMessage());
            return false;
        }
    }

    // endregion

    // region deletes

    @Override
    public synchronized boolean deleteData(ModelInterface model) {
        if (model == null) {
            return false;
        }
        if (isPreferencesModel(model)) {
            return getPreferences(model).edit().remove(PREFERENCES_ENTRY_PREFIX + model.getId()).commit();
        }
        try {
            return delete(getDatabase(), model.getDbTable(), model.getDbModelConverter().createWhereAndArgs(model)) > 0;
        } catch (SQLException e) {
            ASLog.w(LOG_TAG + "deleting from " + model.getDbTable() + " failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized boolean deleteModels(List<? extends ModelInterface> models) {
        if (models == null || models.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        int deleted = 0;
        db.beginTransaction();
        try {
            for (ModelInterface model : models) {
                if (isPreferencesModel(model)) {
                    getPreferences(model).edit().remove(PREFERENCES_ENTRY_PREFIX + model.getId()).commit();
                } else {
                    deleted += delete(db, model.getDbTable(), model.getDbModelConverter().createWhereAndArgs(model));
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ASLog.w(LOG_TAG + "deleting models failed: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return deleted > 0;
    }

    @Override
    public boolean deleteAllSpecifiedModels(ModelInterface template) {
        return clearAll(template);
    }

    @Override
    public synchronized boolean clearAll(ModelInterface template) {
        if (template == null) {
            return false;
        }
        if (isPreferencesModel(template)) {
            return clearPreferences(template);
        }
        try {
            getDatabase().delete(template.getDbTable(), null, null);
            return true;
        } catch (SQLException e) {
            ASLog.w(LOG_TAG + "clearing " + template.getDbTable() + " failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized boolean clearAll(ModelInterface template, String login) {
        if (template == null) {
            return false;
        }
        if (isPreferencesModel(template)) {
            return clearPreferences(template);
        }
        try {
            getDatabase().delete(template.getDbTable(), AccountRelationTable.KEY_ACCOUNT_NUMBER + " =?",
                    bindArgs(new String[]{login}));
            return true;
        } catch (SQLException e) {
            ASLog.w(LOG_TAG + "clearing login rows of " + template.getDbTable() + " failed: " + e.getMessage());
            return false;
        }
    }

    // endregion

    // region SQLite helpers

    /**
     * Updates the rows the converter's where clause selects, or inserts when none is selected.
     */
    private boolean store(SQLiteDatabase db, ModelInterface model, IDbModelConverter converter) {
        ContentValues values = converter.convert(model);
        String table = model.getDbTable();
        ensureColumns(db, table, values);
        Pair<String, String[]> where = converter.createWhereAndArgs(model);
        if (where != null && where.first != null) {
            int updated = db.update(table, values, where.first, bindArgs(where.second));
            if (updated > 0) {
                return true;
            }
        }
        return db.insert(table, null, values) != -1;
    }

    private boolean insert(SQLiteDatabase db, ModelInterface model, IDbModelConverter converter) {
        ContentValues values = converter.convert(model);
        String table = model.getDbTable();
        ensureColumns(db, table, values);
        return db.insert(table, null, values) != -1;
    }

    private int delete(SQLiteDatabase db, String table, Pair<String, String[]> where) {
        if (!DatabaseUtils.isTableExists(db, table)) {
            return 0;
        }
        if (where == null || where.first == null) {
            return db.delete(table, null, null);
        }
        return db.delete(table, where.first, bindArgs(where.second));
    }

    /**
     * Creates the table, or adds the columns it lacks, for the values about to be written.
     */
    private void ensureColumns(SQLiteDatabase db, String table, ContentValues values) {
        Set<String> columns = mTableColumns.get(table);
        if (columns == null) {
            columns = DatabaseUtils.getColumns(db, table);
            if (columns.isEmpty()) {
                createTable(db, table, values);
                columns = DatabaseUtils.getColumns(db, table);
            }
            mTableColumns.put(table, columns);
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + DatabaseUtils.quote(table) + " ADD COLUMN "
                        + DatabaseUtils.quote(key) + " " + sqlType(values.get(key)));
                columns.add(key);
            }
        }
    }

    private void createTable(SQLiteDatabase db, String table, ContentValues values) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(DatabaseUtils.quote(table)).append(" (")
                .append(AccountRelationTable.KEY_TABLE_COLUMN_ID).append(" integer primary key AUTOINCREMENT");
        for (String key : values.keySet()) {
            if (AccountRelationTable.KEY_TABLE_COLUMN_ID.equals(key)) {
                continue;
            }
            sql.append(", ").append(DatabaseUtils.quote(key)).append(' ').append(sqlType(values.get(key)));
        }
        sql.append(')');
        ASLog.d(LOG_TAG + "creating table " + table);
        db.execSQL(sql.toString());
    }

    private static String sqlType(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte || value instanceof Boolean) {
            return "INTEGER";
        }
        if (value instanceof Float || value instanceof Double) {
            return "REAL";
        }
        if (value instanceof byte[]) {
            return "BLOB";
        }
        return "TEXT";
    }

    private static Pair<String, String[]> createFilterWhere(Map<String, String> filter) {
        if (filter == null || filter.isEmpty()) {
            return new Pair<>(null, null);
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Map.Entry<String, String> entry : filter.entrySet()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            if (entry.getValue() == null) {
                where.append(DatabaseUtils.quote(entry.getKey())).append(" IS NULL");
            } else {
                where.append(DatabaseUtils.quote(entry.getKey())).append(" =?");
                args.add(entry.getValue());
            }
        }
        return new Pair<>(where.toString(), args.toArray(new String[0]));
    }

    /**
     * SQLite can't bind null; a missing value matches only rows holding an empty string.
     */
    private static String[] bindArgs(String[] args) {
        if (args == null) {
            return null;
        }
        String[] bound = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            bound[i] = args[i] != null ? args[i] : "";
        }
        return bound;
    }

    // endregion

    // region preferences storage

    private SharedPreferences getPreferences(ModelInterface model) {
        return mContext.getSharedPreferences(model.getNamespace(), Context.MODE_PRIVATE);
    }

    private ArrayList<ModelInterface> readPreferences(ModelInterface model) {
        ArrayList<ModelInterface> result = new ArrayList<>();
        Map<String, ?> entries = getPreferences(model).getAll();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            if (!entry.getKey().startsWith(PREFERENCES_ENTRY_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                ModelInterface item = mGson.fromJson((String) entry.getValue(), model.getClass());
                if (item != null) {
                    result.add(item);
                }
            } catch (JsonParseException e) {
                ASLog.e(LOG_TAG + "stored " + model.getNamespace() + " can't be read", e);
            }
        }
        return result;
    }

    private boolean writePreferences(ModelInterface model) {
        String json = mGson.toJson(model);
        return getPreferences(model).edit().putString(PREFERENCES_ENTRY_PREFIX + model.getId(), json).commit();
    }

    private boolean clearPreferences(ModelInterface template) {
        return getPreferences(template).edit().clear().commit();
    }

    // endregion

    /**
     * Data that can't be read back can't be trusted any more: the user is logged out, once, on
     * the main thread and outside the storage call that found it.
     */
    private void requestLogout(ILoginManager.LogoutType type) {
        if (mLogoutRequested) {
            return;
        }
        mLogoutRequested = true;
        mMainHandler.post(() -> {
            try {
                ILoginManager loginManager = (ILoginManager) ServiceManager.getInstance().getManager("login");
                if (loginManager != null) {
                    loginManager.logout(type);
                }
            } finally {
                synchronized (ModelStorageManagerWrapper.this) {
                    mLogoutRequested = false;
                }
            }
        });
    }

    @Override
    public boolean release() {
        // Persistent: the database stays open for the app's lifetime.
        return false;
    }
}
