/*
 * Builds the request models used to register a device push token with the server and to ask the
 * server to verify push delivery. Account data is looked up through the service manager on each
 * call, so the models reflect whichever account is current when they are created. The class is
 * open, so its methods can be overridden.
 */
package com.dortevik.android.asl.pushtoken.impl

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.generateAccountSipName
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.PushTokenModel
import com.dortevik.android.asl.models.webapi.Payload
import com.dortevik.android.asl.models.webapi.PushVerificationModel
import com.dortevik.android.asl.models.webapi.PushVerificationModelData
import com.dortevik.android.asl.utils.SystemUtils

import java.util.Calendar

/**
 * Implementation of PushModelCreator.
 * Creates Push models.
 */
open class PushModelCreatorImpl : PushModelCreator {

    /**
     * Looked up from ServiceManager on every access instead of being cached; the cast throws if
     * the manager registered as "account" is not an IAccountManager.
     */
    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    /**
     * May be null when no account is current; the verification model below still gets built in
     * that case.
     */
    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    override fun createPushTokenModel(token: String): PushTokenModel {
        val locale = SystemUtils.getSupportedLocale()
        // isProduction follows the build type reported by SystemUtils, while isSandbox is passed
        // as true for every build.
        val isProduction = SystemUtils.isRelease()
        val data = PushTokenModel.Data(
            locale,
            deviceType = "Android",
            isProduction = isProduction,
            token = token,
            bundleId = "com.example.mobile.voip",
            isSandbox = true
        )
        return PushTokenModel(data)
    }

    override fun createPushVerificationModel(): PushVerificationModel {
        val locale = SystemUtils.getSupportedLocale()
        // generateAccountSipName is called on the nullable account without a null check, so it
        // also runs when there is no current account.
        val account = currentAccount.generateAccountSipName()
        // With no current account, deviceId becomes an empty string.
        val deviceId = currentAccount?.login.orEmpty()
        // The nonce is the current time in milliseconds, so each verification request carries a
        // different value.
        val nonce = Calendar.getInstance().timeInMillis
        val nodeTester = "com.example.mobile.voip"
        val deviceType = "Android"

        val pushPayload = Payload(deviceId, nonce)
        val data = PushVerificationModelData(
            locale, nodeTester, deviceType, pushPayload, account
        )
        return PushVerificationModel(data)
    }

}
