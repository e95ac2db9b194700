/*
 * Gson maps the sign-in answer onto this class and its nested Data, and the setters also let a
 * response be built in memory; the token sits at the top level of the JSON while the ids sit one
 * level down.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the user authentication request: the Kazoo token for later requests and who signed
 * in, `{"auth_token": "...", "data": {"account_id", "account_name", "owner_id"}}`.
 */
public class KazooAuthUserResponseModel {

    /**
     * A top-level key, a sibling of data rather than inside it; null when the answer carries no
     * token.
     */
    @SerializedName("auth_token")
    private String authToken;

    /**
     * Null when the answer has no data object, so check it before reading the account or owner id.
     */
    @SerializedName("data")
    private Data data;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("account_id")
        private String accountId;

        @SerializedName("account_name")
        private String accountName;

        /** Kazoo id of the signed-in user. */
        @SerializedName("owner_id")
        private String ownerId;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }
    }
}
