/*
 * Serves call logs through a CdrApiManager created along with this repository, so its server URL
 * is fixed when the repository is built.
 */
package com.dortevik.android.asl.managers.kazoocdrs

import com.dortevik.android.asl.models.webapi.CallLogsModel

internal class EnterpriseCdrRepository : CdrRepository {

    private val apiManager = CdrApiManager()

    override fun getCallLogs(accountId: String?, ownerId: String?, nextStartKey: String?): CallLogsModel? {
        return apiManager.getCallLogs(accountId, ownerId, nextStartKey)
    }
}
