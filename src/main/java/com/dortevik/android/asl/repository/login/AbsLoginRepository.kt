/*
 * Shared base for the login repositories. It holds the request executor, looks up the web API
 * manager from the service registry on first use, and builds a Retrofit auth service when
 * constructed. updateUrl swaps that service, so later authenticateUser calls in subclasses go to
 * the new base URL.
 */
package com.dortevik.android.asl.repository.login

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.WebApiExecuter
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.web.AuthRetrofitService
import com.dortevik.android.asl.managers.web.WebAPIHelper

abstract class AbsLoginRepository(val webApiExecuter: WebApiExecuter) : LoginRepository {
    protected val webApiManager: WebAPIManager by lazy {
        (ServiceManager.getInstance().getManager("web_api") as WebAPIManager)
    }

    /**
     * Built during construction, so the "account" and "configuration" managers must already be
     * registered in ServiceManager.
     */
    protected var authService: AuthRetrofitService = createRetrofitService(getDefaultWebUrl())

    private fun createRetrofitService(url: String): AuthRetrofitService {
        return WebAPIHelper.getInstance()
                .getRetrofit(url)
                .create(AuthRetrofitService::class.java)
    }

    // Prefers the current account's URL and falls back to the configured server.
    private fun getDefaultWebUrl(): String {
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        val configurationAccount = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        var url = accountManager.currentAccount?.oomaUrl
        // isNullOrEmpty means an account URL of "" also falls back to the configured server.
        if (url.isNullOrEmpty()) {
            url = configurationAccount.configuration.server
        }
        // Turns a null server into an empty string so the result is never null.
        return url ?: ""
    }

    override fun updateUrl(url: String) {
        authService = createRetrofitService(url)
    }
}
