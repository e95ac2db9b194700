/*
 * Gson-mapped page of call log records from a web API response, extending ErrorModel.
 * next_start_key carries the key for the following page and data holds the records, which default
 * to an empty list when the object is built in code.
 */
package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

class CallLogsModel(
    @SerializedName(value = "next_start_key")
    var nextStartKey: String?,
    @SerializedName(value = "data")
    val callLogs: List<CallLogModel> = ArrayList()
) : ErrorModel() {

    /**
     * This is an inner class, so each instance holds a reference to an outer CallLogsModel. since
     * has no SerializedName, so its property name is used as the JSON key.
     */
    inner class NewCallLogsModel {

        @SerializedName(value = "has_records")
        var hasRecords: Boolean = false
        var since: String? = null
    }

    /**
     * start_time is kept as a raw string, not parsed. duration is the only non-nullable field.
     */
    class CallLogModel(
        @SerializedName(value = "remote_name")
        val remoteName: String?,
        @SerializedName(value = "duration")
        val duration: Int,
        @SerializedName(value = "local_number")
        val localNumber: String?,
        @SerializedName(value = "type")
        val type: String?,
        @SerializedName(value = "remote_number")
        val remoteNumber: String?,
        @SerializedName(value = "start_time")
        val startTime: String?,
        @SerializedName(value = "media_recordings")
        val mediaRecordings: List<String>?
    )
}
