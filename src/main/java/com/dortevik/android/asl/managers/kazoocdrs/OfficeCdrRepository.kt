/*
 * Serves call logs by passing each request straight to the WebAPIManager registered as "web_api",
 * which is looked up once when the repository is created.
 */
package com.dortevik.android.asl.managers.kazoocdrs

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.webapi.CallLogsModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

internal class OfficeCdrRepository : CdrRepository {

    /**
     * The cast throws if the manager registered under this key is not a WebAPIManager.
     */
    private val webAPIManager =
        ServiceManager.getInstance().getManager("web_api") as WebAPIManager

    @Throws(NetworkException::class, IOException::class)
    override fun getCallLogs(accountId: String?, ownerId: String?, nextStartKey: String?): CallLogsModel? {
        return webAPIManager.getCallLogs(accountId, ownerId, nextStartKey)
    }
}
