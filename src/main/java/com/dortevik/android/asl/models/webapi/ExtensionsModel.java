package com.dortevik.android.asl.models.webapi;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ModelStorageType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The company directory from `accounts/{account_id}/extensions`:
 * `{"data": {"extensions": [extension, ...]}}`. Extension is also the app's model of a company
 * contact, built from stored users when the directory comes from the users endpoint.
 */
public class ExtensionsModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("extensions")
        private ArrayList<Extension> extensions = new ArrayList<>();

        /**
         * Never null: an answer without extensions reads as an empty directory.
         */
        public ArrayList<Extension> getExtensions() {
            if (extensions == null) {
                extensions = new ArrayList<>();
            }
            return extensions;
        }

        public void setExtensions(ArrayList<Extension> extensions) {
            this.extensions = extensions;
        }
    }

    /**
     * A company extension: its number, the name shown for it, its type ("user", or another kind
     * such as a ring group), and the direct and fax numbers assigned to it.
     *
     * Stored extensions are rows of the extensions table, one per login and extension number;
     * accountId then holds the login. Their numbers are stored apart, as ExtensionNumbersModel.
     */
    public static class Extension implements ModelInterface {

        public static final String TABLE_EXTENSIONS = "extension_table";
        public static final String KEY_TABLE_COLUMN_ID = "table_column_id";
        public static final String KEY_ACCOUNT_NUMBER = "account_number";
        public static final String KEY_EXTENSION_NUMBER = "extension_number";
        public static final String KEY_NAME = "name";
        public static final String KEY_TYPE = "type";
        public static final String KEY_AVATAR_URL = "avatar_url";
        public static final String KEY_USER_ID = "user_id";

        /** Row id in the extensions table; not part of the JSON. */
        private transient int id;

        @SerializedName("number")
        private String number = "";

        @SerializedName("name")
        private String name;

        @SerializedName("type")
        private String type;

        @SerializedName("avatar_url")
        private String avatarUrl;

        @SerializedName("user_id")
        private String userId;

        @SerializedName("account_id")
        private String accountId;

        @SerializedName("phone_numbers")
        private List<String> phoneNumbers = new ArrayList<>();

        @SerializedName("fax_numbers")
        private List<String> faxNumbers = new ArrayList<>();

        /**
         * Never null; empty when the extension has no number.
         */
        public String getNumber() {
            return number != null ? number : "";
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        /**
         * The extension's direct numbers. Never null and modifiable, so numbers can be added.
         */
        public List<String> getPhoneNumbers() {
            if (phoneNumbers == null) {
                phoneNumbers = new ArrayList<>();
            }
            return phoneNumbers;
        }

        public void setPhoneNumbers(List<String> phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
        }

        /**
         * The extension's fax numbers. Never null and modifiable, so numbers can be added.
         */
        public List<String> getFaxNumbers() {
            if (faxNumbers == null) {
                faxNumbers = new ArrayList<>();
            }
            return faxNumbers;
        }

        public void setFaxNumbers(List<String> faxNumbers) {
            this.faxNumbers = faxNumbers;
        }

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
            return "extensions";
        }

        @Override
        public String getDbTable() {
            return TABLE_EXTENSIONS;
        }

        @Override
        public IDbModelConverter getDbModelConverter() {
            return new Converter();
        }

        @Override
        public String toString() {
            return "Extension{number=" + number + ", name=" + name + ", type=" + type + '}';
        }

        /**
         * Maps an Extension to a row of the extensions table. A row is identified by login
         * (accountId) and extension number; an extension without an accountId selects every row.
         */
        public static class Converter implements IDbModelConverter {

            @Override
            public ContentValues convert(ModelInterface model) {
                Extension extension = (Extension) model;
                ContentValues values = new ContentValues();
                values.put(KEY_ACCOUNT_NUMBER, extension.getAccountId());
                values.put(KEY_EXTENSION_NUMBER, extension.getNumber());
                values.put(KEY_NAME, extension.getName());
                values.put(KEY_TYPE, extension.getType());
                values.put(KEY_AVATAR_URL, extension.getAvatarUrl());
                values.put(KEY_USER_ID, extension.getUserId());
                return values;
            }

            @Override
            public ModelInterface convert(Cursor cursor) {
                Extension extension = new Extension();
                if (cursor != null) {
                    int idIndex = cursor.getColumnIndex(KEY_TABLE_COLUMN_ID);
                    extension.setId(idIndex < 0 || cursor.isNull(idIndex) ? 0 : cursor.getInt(idIndex));
                    extension.setAccountId(getString(cursor, KEY_ACCOUNT_NUMBER));
                    extension.setNumber(getString(cursor, KEY_EXTENSION_NUMBER));
                    extension.setName(getString(cursor, KEY_NAME));
                    extension.setType(getString(cursor, KEY_TYPE));
                    extension.setAvatarUrl(getString(cursor, KEY_AVATAR_URL));
                    extension.setUserId(getString(cursor, KEY_USER_ID));
                }
                return extension;
            }

            @Override
            public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
                Extension extension = (Extension) model;
                if (extension.getAccountId() == null) {
                    return null;
                }
                return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_EXTENSION_NUMBER + " =?",
                        new String[]{extension.getAccountId(), extension.getNumber()});
            }

            private static String getString(Cursor cursor, String column) {
                int index = cursor.getColumnIndex(column);
                return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
            }
        }
    }
}
