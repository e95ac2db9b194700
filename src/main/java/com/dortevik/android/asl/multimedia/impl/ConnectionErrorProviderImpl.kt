/*
 * Supplies the current network error by looking up the web API manager in ServiceManager on every
 * read, so nothing is cached here.
 */
package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.utils.NetworkError

class ConnectionErrorProviderImpl : ConnectionErrorProvider {
    val webApiManager: WebAPIManager
        get() = ServiceManager.getInstance().getManager("web_api") as WebAPIManager

    override val connectionError: NetworkError
        get() = webApiManager.networkError
}
