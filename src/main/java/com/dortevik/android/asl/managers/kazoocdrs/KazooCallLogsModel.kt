/*
 * Holds one page of call detail records as Gson decodes it: nextStartKey for the following page
 * and a list of raw logs. Each CallLogModel derives the other party's number and name from its
 * direction. For INBOUND it reads the called side, and for any other value the calling side. Each
 * side goes through a chain of fallbacks that ends at the bare part of to or from.
 */
package com.dortevik.android.asl.managers.kazoocdrs

import com.google.gson.annotations.SerializedName

class KazooCallLogsModel(
    @SerializedName("next_start_key")
    val nextStartKey: String? = null,
    val data: List<CallLogModel> = emptyList(),
) {
    class CallLogModel(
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

        @SerializedName("dialed_number")
        val dialedNumber: String?,

        @SerializedName("billing_seconds")
        val duration: Int = 0,

        @SerializedName("direction")
        val direction: String,

        @SerializedName("from")
        val from: String,

        @SerializedName("to")
        val to: String,

        @SerializedName("inception_direction")
        val inceptionDirection: String,

        @SerializedName("datetime")
        val startTime: String?,

        @SerializedName("hangup_cause")
        val hangupCause: String?,

        val disposition: String?,

        @SerializedName("media_recordings")
        val mediaRecordings: List<String>? = emptyList()
    ) {
        companion object {
            const val INBOUND = "inbound"
            const val OUTBOUND = "outbound"

            private val causesForMissingState = setOf(
                "NO_ANSWER",
                "NO_USER_RESPONSE",
                "ORIGINATOR_CANCEL",
                "RECOVERY_ON_TIMER_EXPIRE",
                "USER_BUSY",
                "NUMBER_CHANGED",
            )

            /**
             * Only logs whose inception direction is "termination" can be missed. For those, any
             * hangup cause in the set counts, and so does NORMAL_CLEARING with 0 billed seconds,
             * while NORMAL_CLEARING with 12 seconds counts as answered. A null hangupCause is not
             * in the set and fails both tests.
             */
            fun isMissed(callLogModel: CallLogModel): Boolean {
                val termination = callLogModel.inceptionDirection == "termination"
                val missingHangUpCause = causesForMissingState.contains(callLogModel.hangupCause)
                val zeroDurationCall = callLogModel.hangupCause == "NORMAL_CLEARING" && callLogModel.duration == 0
                return termination && (missingHangUpCause || zeroDurationCall)
            }

            private fun isQuickCall(callLogModel: CallLogModel) = callLogModel.callId?.startsWith("quickcall") == true

            /**
             * Quick calls, whose callId starts with "quickcall", use callingFrom. Otherwise the
             * first non-empty value of calleeIdNumber and dialedNumber wins, and last comes the
             * part of to before its first "@", or the whole string if it has none.
             */
            private fun toNumber(callLogModel: CallLogModel): String? = when {
                isQuickCall(callLogModel) -> callLogModel.callingFrom
                callLogModel.calleeIdNumber.isNullOrEmpty().not() -> callLogModel.calleeIdNumber
                callLogModel.dialedNumber.isNullOrEmpty().not() -> callLogModel.dialedNumber
                else -> callLogModel.to.split("@").let {
                    if (it.isEmpty()) null else it[0]
                }
            }

            /**
             * Uses the same fallback as toNumber on the calling side, but with no quick-call case:
             * callerIdNumber, then callingFrom, then from up to its first "@".
             */
            private fun fromNumber(callLogModel: CallLogModel): String? = when {
                callLogModel.callerIdNumber.isNullOrEmpty().not() -> callLogModel.callerIdNumber
                callLogModel.callingFrom.isNullOrEmpty().not() -> callLogModel.callingFrom
                else -> callLogModel.from.split("@").let {
                    if (it.isEmpty()) null else it[0]
                }
            }

            /**
             * Falls back to toNumber, so when no usable name exists the number is shown as the
             * name.
             */
            private fun toName(callLogModel: CallLogModel): String? = when {
                isQuickCall(callLogModel) -> callLogModel.callingFrom
                callLogModel.calleeIdName.isNullOrEmpty().not() -> callLogModel.calleeIdName
                else -> toNumber(callLogModel)
            }

            private fun fromName(callLogModel: CallLogModel): String? = when {
                callLogModel.callerIdName.isNullOrEmpty().not() -> callLogModel.callerIdName
                else -> fromNumber(callLogModel)
            }
        }

        /**
         * Compares direction exactly with INBOUND, so any other value, OUTBOUND included, takes
         * the calling side.
         */
        val remoteNumber: String?
            get() = if (direction == INBOUND) toNumber(this) else fromNumber(this)

        val remoteName: String?
            get() = if (direction == INBOUND) toName(this) else fromName(this)
    }
}
