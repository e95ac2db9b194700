package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's park-and-retrieve call flows, from
 * `accounts/{account_id}/callflows?filter_featurecode.name=park_and_retrieve`:
 * `{"data": [{"id", "name", "featurecode": {"name", "number"}}, ...]}`. The feature code number
 * is the call park prefix. CallParkDeserializer turns a dialled code such as "*3" into 3 first.
 */
public class CallflowsParkModel {

    @SerializedName("data")
    private List<Callflow> dataList = new ArrayList<>();

    /**
     * Never null: an answer without data reads as no call flows.
     */
    public List<Callflow> getDataList() {
        return dataList != null ? dataList : new ArrayList<>();
    }

    public void setDataList(List<Callflow> dataList) {
        this.dataList = dataList;
    }

    public static class Callflow {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("featurecode")
        private FeatureCode featurecode;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public FeatureCode getFeaturecode() {
            return featurecode;
        }

        public void setFeaturecode(FeatureCode featurecode) {
            this.featurecode = featurecode;
        }
    }

    public static class FeatureCode {

        /** "park_and_retrieve" for call park. */
        @SerializedName("name")
        private String name;

        /** The code's number; null when the server sent none. */
        @SerializedName("number")
        private Integer number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }
    }
}
