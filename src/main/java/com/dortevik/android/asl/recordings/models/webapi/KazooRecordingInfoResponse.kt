/*
 * Gson model for a single recording's info reply, holding the duration in milliseconds read from
 * its "data" object.
 */
package com.dortevik.android.asl.recordings.models.webapi

import com.google.gson.annotations.SerializedName

class KazooRecordingInfoResponse (
    @SerializedName("data")
    val infoModel: RecordingInfoModel
) {

    class RecordingInfoModel(
        @SerializedName("duration_ms")
        val durationMs: Long = 0L
    )
}
