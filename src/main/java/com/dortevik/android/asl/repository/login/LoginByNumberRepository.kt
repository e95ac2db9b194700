/*
 * Logs a user in by phone number. It first normalizes the input to E.164 where it can, then sends
 * the number with an MD5 credential. It stores the returned token and tries to fetch the account's
 * SPN so the token can be saved again under that name. The returned user is the SPN when one comes
 * back, or the normalized number if the SPN lookup throws NetworkException. If the SPN is empty,
 * the raw input is returned instead. An IOException posts a connection-error notification and is
 * rethrown.
 */
package com.dortevik.android.asl.repository.login

import android.text.TextUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebApiExecuter
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.webapi.AuthenticateResult
import com.dortevik.android.asl.models.webapi.KazooAuthUserResponseModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.repository.login.models.KazooAuthUserByNumberModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import java.io.IOException

class LoginByNumberRepository(webApiExecuter: WebApiExecuter) : AbsLoginRepository(webApiExecuter) {

    // Strips non-digits and formats as E.164 using the dialplan or the current locale's country.
    private fun prepareUsername(userNameRaw: String): String {
        var userName = PhoneNumberFormatter.replaceInternationalPrefixIfNeeded(userNameRaw)
        val regex = "[^0-9]".toRegex()
        // Keeps only digits; for example, "(555) 010-0199" becomes "5550100199".
        userName = userName.replace(regex, "")
        try {
            val serviceManager = ServiceManager.getInstance()
            val configManager = serviceManager.getManager("configuration") as IConfigurationManager
            val localizationManager = serviceManager.getManager("localization") as ILocalizationManager
            val configuration = configManager.configuration
            // Whenever a configuration exists, its dialplan is the region, and the locale's
            // country is used only when the configuration is null.
            val defaultRegion = if (configuration != null) configuration.dialplan
                    else localizationManager.currentLocale.country
            val phoneNumber = PhoneNumberUtil.getInstance()
                    .parse(userName, defaultRegion)
            userName = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            ASLog.d("Formatted number - $userName ,exception: ${e.message}")
        }
        return userName
    }

    @Throws(IOException::class, NetworkException::class)
    override fun authenticateUser(userName: String, extension: String, password: String): AuthenticateResult {
        var user = prepareUsername(userName)
        val credentials = WebAPIHelper.getInstance().getMD5Hash("$extension:$password")
        val userModel = KazooAuthUserByNumberModel()
        userModel.data.credentials = credentials
        userModel.data.phoneNumber = user

        val responseModel: KazooAuthUserResponseModel
        val authToken: String
        val accountId: String
        try {
            val authorizeRequest = authService.authUser(userModel)
            responseModel = webApiExecuter.execute(authorizeRequest, true, true) ?: throw NetworkException("Incorrect response")

            authToken = responseModel.authToken
            accountId = responseModel.data.accountId
            // The token is saved under the normalized number first, and is overwritten below only
            // if an SPN is found.
            ApiTokenStore.saveAccessToken(authToken, user)

            try {
                // A NetworkException here is only logged, and user keeps the normalized number; an
                // IOException reaches the outer catch instead.
                user = getSpn(accountId)
            } catch (e: NetworkException) {
                ASLog.e("Failed to get direct numbers and SPN" + e)
            }

            // getSpn returns "" when no numbers come back, which leaves user empty and skips the
            // second save.
            if (user.isNotBlank()) {
                ApiTokenStore.saveAccessToken(authToken, user)
            }
        } catch (e: IOException) {
            ASLog.e("Unable to execute retrofit request." + e)
            webApiManager.postConnectionErrorNotification()
            throw e
        }

        // Reached when the SPN came back empty; for example, input "(555) 010-0199" with no SPN
        // returns "(555) 010-0199", not "5550100199".
        if (TextUtils.isEmpty(user)) {
            user = userName
        }

        return AuthenticateResult(user, accountId, "ooma", accountId, responseModel.data.ownerId)
    }

    // Returns the SPN of the account's phone numbers, or an empty string if none is available.
    @Throws(IOException::class, NetworkException::class)
    fun getSpn(accountId: String): String {
        val model = webApiManager.getPhoneNumbers(accountId)
        // Missing data or phoneNumbers yields "" rather than an exception.
        return if (model.data != null && model.data.phoneNumbers != null) model.data.phoneNumbers.spn else ""
    }

}
