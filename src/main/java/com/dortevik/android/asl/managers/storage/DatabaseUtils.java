package com.dortevik.android.asl.managers.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * SQLite helpers shared by the converters and migrations. Booleans are stored as 1 and 0.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * A null Boolean is stored as 0.
     */
    public static int toInt(Boolean value) {
        return value != null && value ? 1 : 0;
    }

    /**
     * Any value other than 0 reads as true.
     */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    public static boolean isTableExists(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table});
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The column names of a table; empty when the table does not exist.
     */
    public static Set<String> getColumns(SQLiteDatabase db, String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(nameIndex));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    public static boolean isColumnExists(SQLiteDatabase db, String table, String column) {
        return getColumns(db, table).contains(column);
    }

    /**
     * Runs the ALTER statement only when the table exists and lacks the column, so an upgrade step
     * can't fail on a column that is already there.
     */
    public static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String alterStatement) {
        if (isTableExists(db, table) && !isColumnExists(db, table, column)) {
            db.execSQL(alterStatement);
        }
    }

    /**
     * Quotes an identifier (table or column name) for use in SQL text.
     */
    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The cursor's string in the named column, or null when the column is absent.
     */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    public static boolean getBoolean(Cursor cursor, String column, boolean defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : toBoolean(cursor.getInt(index));
    }
}
