/*
 * Fills the shared fields of a push message model from a push payload map, with explicit arguments
 * taking priority over map entries.
 */
package com.dortevik.android.asl.push

import com.google.gson.Gson
import com.dortevik.android.asl.push.models.BasePushMessageModel
import com.dortevik.android.asl.utils.ASLog

private const val LOG_TAG = "PushModelExt:"
private val gson = Gson()

fun BasePushMessageModel.setPushBaseParameters(
    pushData: Map<String, String>,
    pushCategory: String? = null,
    pushLocalNumber: String? = null
) {
    category = pushCategory ?: pushData["category"]
    localNumber = pushLocalNumber ?: pushData["local_number"]

    // The whole payload map is stored as a JSON string, including the keys read into other fields.
    data = gson.toJson(pushData)
    val timestampStr = pushData["timestamp"]
    // The "timestamp" key wins unless it is null or empty, in which case "time_stamp" is used.
    setPushTimestamp(if (timestampStr.isNullOrEmpty()) {
        pushData["time_stamp"]
    } else { timestampStr }
    )
}

/**
 * A null, empty or non-numeric string leaves timestamp unchanged; a parse failure is only logged
 * at debug level.
 */
fun BasePushMessageModel.setPushTimestamp(timestampStr: String?) {
    if (!timestampStr.isNullOrEmpty()) {
        try {
            timestamp = timestampStr.toLong()
        } catch (e: NumberFormatException) {
            ASLog.d("$LOG_TAG setPushTimestamp: can't parse push timestamp: $timestampStr")
        }
    }
}
