/*
 * Gson fills the outer object with the nested data object, and callers read the count through the
 * outer getter, which hides a missing data object.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of `messaging?localNumber=&unreadCountOnly=true`: `{"data": {"unreadCount": n}}`.
 */
public class UnreadMessagesModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 0 when the answer has no count.
     */
    public int getUnreadCount() {
        // A null data object, as when the answer lacks "data", gives 0; a data object without the
        // count keeps the int default 0.
        return data != null ? data.getUnreadCount() : 0;
    }

    public static class Data {

        @SerializedName("unreadCount")
        private int unreadCount;

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
