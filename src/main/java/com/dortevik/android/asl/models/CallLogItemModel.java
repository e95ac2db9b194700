/*
 * Holds one call history entry and maps it to and from a row of the call logs table. The nested
 * Converter writes every field except the row id into ContentValues and reads a cursor back into a
 * model. When reading, it treats absent or null columns as null strings and 0 numbers.
 * getCallDuration and getCallStartDate derive their values from the stored millisecond times.
 */
package com.dortevik.android.asl.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One call of the account's call history (CDR), as converted from the web model by
 * CallLogConverter and cached in the call logs table.
 */
public class CallLogItemModel extends CallItemModel implements ModelInterface {

    /**
     * The converter's writes, reads and where clause all use these names, so renaming one changes
     * the column in all three places.
     */
    public static final String TABLE_CALL_LOGS = "calllogs_table";
    /**
     * convert(model) never writes this column; convert(cursor) reads it into id.
     */
    public static final String KEY_TABLE_COLUMN_ID = "table_column_id";
    public static final String KEY_ACCOUNT_NUMBER = "account_number";
    public static final String KEY_ACCOUNT_EXTENSION = "account_extension";
    public static final String KEY_CALL_START = "call_start";
    public static final String KEY_CALL_END = "call_end";
    public static final String KEY_CALL_TYPE = "call_type";
    public static final String KEY_REMOTE_NUMBER = "remote_number";
    public static final String KEY_REMOTE_NAME = "remote_name";
    public static final String KEY_LOCAL_NUMBER = "local_number";
    public static final String KEY_MEDIA_RECORDINGS = "media_recordings";

    /**
     * Stays 0 until setId is called, which convert(cursor) does from the row id column.
     */
    private int id;
    /**
     * Start of the call, in milliseconds since the epoch (UTC); 0 when the server sent none.
     */
    private long callStart;
    /**
     * End of the call, in milliseconds since the epoch.
     */
    private long callEnd;
    /**
     * Direction as the server names it, e.g. "incoming", "outgoing" or "missed".
     */
    private String type;
    private String localNumber;
    /**
     * Written to the account_number column and used as the first key of the where clause.
     */
    private String loginName;
    private String extension;
    /**
     * Ids of the recordings of this call.
     */
    private List<String> mediaRecordings = new ArrayList<>();

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getNamespace() {
        return "calllogs";
    }

    @Override
    public String getDbTable() {
        return TABLE_CALL_LOGS;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return new Converter();
    }

    public long getCallStart() {
        return callStart;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    /**
     * Wraps the raw millisecond value, so a call stored with a start of 0 gives the epoch.
     */
    public Date getCallStartDate() {
        return new Date(callStart);
    }

    public long getCallEnd() {
        return callEnd;
    }

    public void setCallEnd(long callEnd) {
        this.callEnd = callEnd;
    }

    /**
     * Length of the call in whole seconds; never negative.
     */
    public long getCallDuration() {
        // Example: a start of 1000 and an end of 62500 give 61500 ms, truncated to 61 s. A start
        // of 1000 with an end of 0 gives -1000 ms, which is -1 s and is clamped to 0.
        return Math.max(0, TimeUnit.MILLISECONDS.toSeconds(callEnd - callStart));
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public List<String> getMediaRecordings() {
        return mediaRecordings;
    }

    /**
     * A null list is kept as an empty one.
     */
    public void setMediaRecordings(List<String> mediaRecordings) {
        // Copies the list, so later changes to the caller's list do not reach this model.
        this.mediaRecordings = mediaRecordings != null ? new ArrayList<>(mediaRecordings) : new ArrayList<>();
    }

    /**
     * Maps a call log to a row of the call logs table. Recording ids are kept as a JSON array.
     * A stored call is identified by login, start time and remote number; a model without a login
     * (the template passed to reads and replacements) selects every row.
     */
    public static class Converter implements IDbModelConverter {

        /**
         * Gson instances are thread-safe, so one static instance serves every converter in both
         * directions.
         */
        private static final Gson GSON = new Gson();

        @Override
        public ContentValues convert(ModelInterface model) {
            CallLogItemModel call = (CallLogItemModel) model;
            ContentValues values = new ContentValues();
            values.put(KEY_ACCOUNT_NUMBER, call.getLoginName());
            values.put(KEY_ACCOUNT_EXTENSION, call.getExtension());
            values.put(KEY_CALL_START, call.getCallStart());
            values.put(KEY_CALL_END, call.getCallEnd());
            values.put(KEY_CALL_TYPE, call.getType());
            values.put(KEY_REMOTE_NUMBER, call.getRemoteNumber());
            values.put(KEY_REMOTE_NAME, call.getRemoteName());
            values.put(KEY_LOCAL_NUMBER, call.getLocalNumber());
            // An empty list is written as "[]", not null, so each written row has a recordings
            // value.
            values.put(KEY_MEDIA_RECORDINGS, GSON.toJson(call.getMediaRecordings()));
            return values;
        }

        @Override
        public ModelInterface convert(Cursor cursor) {
            CallLogItemModel call = new CallLogItemModel();
            // A null cursor yields a model with id 0, null strings and no recordings rather than
            // an error.
            if (cursor != null) {
                // The cast keeps only the low 32 bits of the row id.
                call.setId((int) getLong(cursor, KEY_TABLE_COLUMN_ID));
                call.setLoginName(getString(cursor, KEY_ACCOUNT_NUMBER));
                call.setExtension(getString(cursor, KEY_ACCOUNT_EXTENSION));
                call.setCallStart(getLong(cursor, KEY_CALL_START));
                call.setCallEnd(getLong(cursor, KEY_CALL_END));
                call.setType(getString(cursor, KEY_CALL_TYPE));
                call.setRemoteNumber(getString(cursor, KEY_REMOTE_NUMBER));
                call.setRemoteName(getString(cursor, KEY_REMOTE_NAME));
                call.setLocalNumber(getString(cursor, KEY_LOCAL_NUMBER));
                String recordings = getString(cursor, KEY_MEDIA_RECORDINGS);
                // A null or empty column keeps the empty list set at construction. Any other value
                // is parsed as a JSON array of strings. A JSON null parses to null, which
                // setMediaRecordings turns into an empty list.
                if (recordings != null && !recordings.isEmpty()) {
                    List<String> ids = GSON.fromJson(recordings, new TypeToken<List<String>>() { }.getType());
                    call.setMediaRecordings(ids);
                }
            }
            return call;
        }

        @Override
        public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
            CallLogItemModel call = (CallLogItemModel) model;
            // Only the login is tested, so a model with a login but no start time matches only
            // rows whose start is 0.
            if (call.getLoginName() == null) {
                return null;
            }
            // IFNULL turns a stored NULL remote number into '', and the argument does the same for
            // the model, so two calls without a remote number still match; a plain = never matches
            // NULL. Example: login "user1", start 5000 and a null remote number give the args
            // ["user1", "5000", ""].
            return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_CALL_START + " =? AND "
                    + "IFNULL(" + KEY_REMOTE_NUMBER + ", '') =?",
                    new String[]{call.getLoginName(), String.valueOf(call.getCallStart()),
                            call.getRemoteNumber() != null ? call.getRemoteNumber() : ""});
        }

        private static String getString(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            // A missing column gives index -1 and a null value gives null; both read as null
            // instead of throwing.
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }

        private static long getLong(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            // A missing column or a null value reads as 0, the same as the long fields' defaults.
            return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
        }
    }
}
