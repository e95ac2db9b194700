package com.dortevik.android.asl.models.webapi;

import com.dortevik.android.asl.accountprefs.impl.OfficeExtensionModel;
import com.google.gson.annotations.SerializedName;

/**
 * An extension's preferences as read from and posted to
 * `accounts/{account_id}/extensions/{extension}`: `{"data": {"extension": {...}}}`.
 */
public class ExtensionPreferencesModel {

    @SerializedName("data")
    private Data data = new Data();

    /**
     * Never null for a model built here; an answer without data reads as null.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("extension")
        private OfficeExtensionModel extension;

        public OfficeExtensionModel getExtension() {
            return extension;
        }

        public void setExtension(OfficeExtensionModel extension) {
            this.extension = extension;
        }
    }
}
