/*
 * Converts a decoded server page into the app's CallLogsModel. It keeps nextStartKey for paging
 * and turns each raw log into an app entry with its remote party, duration and type.
 */
package com.dortevik.android.asl.managers.kazoocdrs

import com.dortevik.android.asl.models.webapi.CallLogsModel

class KazooCallLogsModelMapper(private val kazooModel: KazooCallLogsModel) {

    fun map(): CallLogsModel {
        val nextStartKey = kazooModel.nextStartKey
        val data = kazooModel.data

        return CallLogsModel(
            nextStartKey,
            data.map {
                CallLogsModel.CallLogModel(
                    it.remoteName,
                    it.duration,
                    it.calleeIdNumber,
                    mapType(it),
                    it.remoteNumber,
                    it.startTime,
                    it.mediaRecordings
                )
            }
        )
    }

    private fun mapType(rawLog: KazooCallLogsModel.CallLogModel): String {
        // The missed check runs first, so a missed call is never labelled by direction. Otherwise
        // a direction of INBOUND becomes "outgoing", and any other direction becomes "incoming".
        return when {
            KazooCallLogsModel.CallLogModel.isMissed(rawLog) -> "missed"
            rawLog.direction == KazooCallLogsModel.CallLogModel.INBOUND -> "outgoing"
            else -> "incoming"
        }
    }
}
