/*
 * Builds the nested JSON body that starts or stops recording a call. Command, Metaflow and
 * RecordAction mirror the three nested data levels. The two factory methods fill the fixed action
 * and module names and differ only in the innermost action, start or stop. The result is what
 * CallRecordingApi.postCallRecording sends.
 */
package com.dortevik.android.asl.callrecording.api

import com.google.gson.annotations.SerializedName

/**
 * Channel command that starts or stops recording a call:
 * `{"data":{"action":"metaflow","data":{"module":"record_call","data":{"action":"start"}}}}`.
 */
data class CallRecordingPostModel(
    @SerializedName("data")
    val data: Command
) {
    data class Command(
        @SerializedName("action")
        val action: String,
        @SerializedName("data")
        val data: Metaflow
    )

    data class Metaflow(
        @SerializedName("module")
        val module: String,
        @SerializedName("data")
        val data: RecordAction
    )

    data class RecordAction(
        @SerializedName("action")
        val action: String
    )

    companion object {
        private const val METAFLOW = "metaflow"
        private const val RECORD_CALL = "record_call"
        private const val START = "start"
        private const val STOP = "stop"

        fun createStartModel(): CallRecordingPostModel = create(START)

        fun createStopRecordModel(): CallRecordingPostModel = create(STOP)

        private fun create(action: String) = CallRecordingPostModel(
            Command(METAFLOW, Metaflow(RECORD_CALL, RecordAction(action)))
        )
    }
}
