/*
 * Gson model of one page of recordings, with its paging keys and a list of recording entries. Each
 * entry reduces the raw caller, callee and from/to address fields to one remote number and one
 * remote name, choosing the side by direction. Names fall back to numbers, and numbers fall back
 * to the part of the from/to address before the "@".
 */
package com.dortevik.android.asl.recordings.models.webapi

import com.google.gson.annotations.SerializedName

data class KazooRecordingsResponse(
    @SerializedName("page_size")
    val pageSize: Int,
    @SerializedName("start_key")
    val startKey: String,
    @SerializedName("next_start_key")
    val nextStartKey: String?,
    @SerializedName("data")
    val recordingModels: List<RecordingModel>
) {

    data class RecordingModel(
        @SerializedName("call_id")
        val callId: String?,
        @SerializedName("callee_id_name")
        val calleeIdName: String?,
        @SerializedName("callee_id_number")
        val calleeIdNumber: String?,
        @SerializedName("caller_id_number")
        val callerIdNumber: String?,
        @SerializedName("caller_id_name")
        val callerIdName: String?,
        @SerializedName("calling_from")
        val callingFrom: String?,
        @SerializedName("start")
        val start: Long = 0L,
        @SerializedName("duration_ms")
        val duration: Long = 0L,
        @SerializedName("direction")
        val direction: String,
        @SerializedName("from")
        val from: String,
        @SerializedName("to")
        val to: String,
        @SerializedName("name")
        val name: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("media_type")
        val mediaType: String?,
        @SerializedName("content_type")
        val contentType: String?
    ) {
        /**
         * A call id starting with "quickcall" marks a quick call, and a null id counts as false
         * through the == true comparison.
         */
        private fun isQuickCall(): Boolean = this.callId?.startsWith("quickcall") == true

        /**
         * Callee-side number: quick calls use callingFrom, otherwise a non-empty calleeIdNumber,
         * otherwise the part of to before the first "@", so to "1001@pbx" gives "1001".
         */
        private fun toNumber(): String? = when {
            isQuickCall() -> this.callingFrom
            !this.calleeIdNumber.isNullOrEmpty() -> this.calleeIdNumber
            else -> {
                // split always returns at least one element, so when there is no "@" the whole to
                // string is kept.
                val split = this.to.split("@")
                split.firstOrNull()
            }
        }

        /**
         * Caller-side number: callerIdNumber, then callingFrom, then the part of from before "@".
         * This side has no quick-call rule.
         */
        private fun fromNumber(): String? = when {
            !this.callerIdNumber.isNullOrEmpty() -> this.callerIdNumber
            !this.callingFrom.isNullOrEmpty() -> this.callingFrom
            else -> {
                val split = this.from.split("@")
                split.firstOrNull()
            }
        }

        // Inbound recordings take the remote party from the callee side, all others from the caller side.
        val remoteNumber: String?
            get() = if (this.direction == INBOUND) toNumber() else fromNumber()

        /**
         * Quick calls use callingFrom as the name as well. Otherwise the name is a non-empty
         * calleeIdName, or else the whole callee-number chain.
         */
        private fun toName(): String? = when {
            isQuickCall() -> this.callingFrom
            !this.calleeIdName.isNullOrEmpty() -> this.calleeIdName
            else -> toNumber()
        }

        private fun fromName(): String? = when {
            !callerIdName.isNullOrEmpty() -> this.callerIdName
            else -> fromNumber()
        }

        /**
         * This uses the same direction rule as remoteNumber, where only the exact lowercase
         * "inbound" counts as inbound.
         */
        val remoteName: String?
            get() = if (this.direction == INBOUND) toName() else fromName()

        companion object {
            const val INBOUND = "inbound"
            const val OUTBOUND = "outbound"
        }
    }
}
