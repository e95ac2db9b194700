/*
 * Contract for loading one page of call logs, where nextStartKey picks the page; @Throws declares
 * the checked exceptions for Java callers.
 */
package com.dortevik.android.asl.managers.kazoocdrs

import com.dortevik.android.asl.models.webapi.CallLogsModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

interface CdrRepository {
    @Throws(NetworkException::class, IOException::class)
    fun getCallLogs(accountId: String?, ownerId: String?, nextStartKey: String?): CallLogsModel?
}
