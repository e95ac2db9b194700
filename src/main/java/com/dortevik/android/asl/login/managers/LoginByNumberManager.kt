/*
 * Logs an account in by phone number, then builds its device, SIP and feature configuration from
 * web API data. updateAccountData reads the account, user and settings, then takes the device
 * stored for this hardware id, or one found through an older lookup, or a newly created one when
 * mobile use is allowed. It fills the account and the shared app configuration, saves the device
 * and reads it back to confirm it is enabled. Failures end in a LoginResult code, while network
 * and IO errors from the template and extension steps are thrown. Every manager is looked up from
 * ServiceManager by a string key.
 */
package com.dortevik.android.asl.login.managers

import android.content.Context
import android.text.TextUtils
import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.toException
import com.dortevik.android.asl.login.iam.repository.IamLoginRepository
import com.dortevik.android.asl.managers.AccountPreferencesManager
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.push.DevicePushModelUpdaterFactory
import com.dortevik.android.asl.messaging.templates.domain.manager.MessagingTemplateManager
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateState
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CellularConfig
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip
import com.dortevik.android.asl.models.webapi.KazooDeviceSipData
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.repository.login.LoginRepository
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.FormattedNumber
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.asl.utils.SystemUtils
import java.io.IOException
import kotlinx.coroutines.runBlocking

/**
 * Number-based login manager; mContext, the relogin check and onAccountReady come from
 * AbsLoginManager.
 */
class LoginByNumberManager(
        context: Context,
        repository: LoginRepository,
        iamLoginRepository: IamLoginRepository
) : AbsLoginManager(context, repository, iamLoginRepository) {


    /**
     * Relogin is also required when formatting the stored login to NATIONAL form leaves it
     * unchanged, i.e. the login was kept in national form rather than the COUNTRY form that
     * formatLoginNumber produces; with no current account or login the answer is false.
     */
    override val isReloginRequired: Boolean get() {
        val am = ServiceManager.getInstance().getManager("account") as AccountManager
        val login = am.currentAccount?.login ?: return false
        return super.isReloginRequired ||
                (PhoneNumberFormatter.getNumberInFormat(
                        login,
                        AbsPhoneNumberFormatter.NumberFormat.NATIONAL) == login)
    }

    override fun formatLoginNumber(number: String): String {
        return PhoneNumberFormatter.getNumberInFormat(
                number,
                AbsPhoneNumberFormatter.NumberFormat.COUNTRY)
    }

    /**
     * Callers must run this off the main thread: it makes several blocking web calls and uses
     * runBlocking below, and it throws instead of returning a code only for IO, network and
     * interruption failures.
     */
    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    override fun updateAccountData(account: AccountModel, tenant: String): LoginResult {
        // Try to get accounts data from Web API
        val wm = ServiceManager.getInstance().getManager("web_api") as WebAPIManager
        // Without account data nothing can be configured, so the login fails early with the
        // generic error code.
        val accountData = wm.getKazooAccount(account.accountId).data
                ?: return LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)

        val apm = ServiceManager.getInstance().getManager("account_prefs") as AccountPreferencesManager
        val callResult = wm.getUser(account.accountId, account.ownerId)
        // From here on callResult.data is known to be non-null, which makes the later !! uses on
        // it hold.
        if (callResult.data == null)
            return LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)


        // Assigned on each of three paths: looked up by stored id, found through the older web
        // API, or newly created.
        var deviceWebApi: KazooDeviceWithSip?
        val existingDevice = apm.getKazooDeviceByHwId(account)
        val deviceName: String
        val configurationManager = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        val appConfiguration = configurationManager.configuration

        val am = ServiceManager.getInstance().getManager("account") as AccountManager
        val accountSettings = am.getAccountSettingsFromWeb(account.accountId, account.ownerId)

        if (existingDevice == null) {
            // No device is stored for this hardware id, so an older lookup is tried before
            // creating a new device.
            deviceWebApi = apm.getDeviceFromOldWebApi(account)
            if (deviceWebApi == null) {
                val isMobileEnabled = accountSettings?.data?.mobileEnabled
                // A device is only created when the account settings allow mobile use; a null
                // settings response counts as not allowed.
                if (isMobileEnabled == true) {
                    ASLog.d("USER IS ABLE TO ADD A DEVICE.OK")
                    account.onboardingPassed = false
                    val tokenProxy = appConfiguration.tokenProxy
                    val deviceToAdd = createKazooDefaultDevice(tokenProxy, createDeviceName(callResult.data!!))
                    deviceWebApi = apm.createKazooDevice(account, deviceToAdd)
                } else {
                    ASLog.d("USER IS NOT ABLE TO ADD A DEVICE")
                    return LoginResult("", LoginResult.DEVICE_NOT_CREATED)
                }
            } else {
                // Stamping the current hardware id lets the update at the end tie the found device
                // to this handset.
                deviceWebApi.data.hwId = SystemUtils.getHardwareId(mContext)
            }
        } else {
            // The stored record is re-fetched by id so the full, current device data is used.
            deviceWebApi = apm.getKazooDeviceByDeviceId(account.accountId, existingDevice.id)

        }

        if (deviceWebApi == null)
            // Creation or lookup may yield null; the login then stops with DEVICE_NOT_ADDED.
            return LoginResult("", LoginResult.DEVICE_NOT_ADDED)

        setDeviceLastLoginDate(deviceWebApi)
        val accountDevice: KazooDeviceSipData = deviceWebApi.data
        deviceName = createDeviceName(callResult.data!!)
        // The device is renamed only when its stored name differs from the one built from the
        // user, so matching names cause no extra write.
        if (!isDeviceNamesEquals(deviceName, accountDevice.extraInfo?.devName)) {
            setNameForDevice(deviceWebApi, generateDeviceName(account.accountId, account.ownerId, deviceName, accountDevice.id))
        }
        // A disabled device is enabled only locally here; the change reaches the server through
        // updateKazooDevice further down.
        if (!accountDevice.enabled) {
            val isMobileEnabled = accountSettings?.data?.mobileEnabled
            if (isMobileEnabled == true) {
                ASLog.d("MOBILE IS DISABLE. ENABLING...")
                accountDevice.enabled = true
            } else {
                ASLog.d("USER IS NOT ABLE TO ADD A DEVICE")
                return LoginResult("", LoginResult.DEVICE_NOT_CREATED)
            }
        } else {
            ASLog.d("MOBILE IS ENABLE. OK!")
        }
        // Push proxy and encryption defaults are applied to the device before it is saved.
        val devicePushModelUpdater = DevicePushModelUpdaterFactory.getUpdater()
        devicePushModelUpdater.updateDevicePushProxy(deviceWebApi, appConfiguration)
        deviceWebApi.updateDefaultEncryptionParameters()
        val SIP_login = accountDevice.sip.username
        val SIP_password = accountDevice.sip.password
        val SIP_realm = accountData.realm
        account.deviceId = accountDevice.id
        account.sipLogin = SIP_login
        account.sipPassword = SIP_password
        account.sipRealm = SIP_realm
        account.tenant = AccountModel.Tenant.fromString(accountData.tenant)
        // When the security model is null, recording, fax and cellular availability keep their
        // previous values on the account.
        val preferencesSecurityModel = am.fetchPreferencesSecurityModel(account)
        preferencesSecurityModel?.let {
            account.callRecordingStatus = it.callRecordingAvailability
            account.faxesEnabled = it.isFaxesEnabled
            account.setCellularAvailability(it.isCellularEnabled)
        }
        // With the per-device feature off, DND comes from the account preferences (false if
        // missing); otherwise from the device itself.
        if (!Feature.PREFS_DND_BY_DEVICE.isEnabled) {
            account.doNotDisturbState = preferencesSecurityModel?.isDnDenabled == true
        } else {
            account.doNotDisturbState = accountDevice.doNotDisturb
        }
        val host = account.host
        ASLog.d("Account host: $host")
        ASLog.d("Account realm: $SIP_realm")
        // An empty host falls back to the SIP realm so the account always has a host to register
        // against.
        if (TextUtils.isEmpty(host)) {
            ASLog.d("Looks like an account host is empty. Set the realm as the new host.")
            account.host = SIP_realm
        }
        val cellularConfig = CellularConfig()
        // Cellular mode only when both inbound and outbound SIP headers request it
        val clientEnabledSoftFallback = accountDevice.sip.customSipHeaders.`in`.xOomaCellularMode.toBoolean() &&
                accountDevice.sip.customSipHeaders.out.xOomaCellularMode.toBoolean()
        cellularConfig.cellularNumber = accountDevice.callForward.number
        // The bridge number is stored in country form with a plus; when it is missing a warning is
        // logged and bridgeNumber is left unset.
        accountData.oomaCellularBridge?.let { bridge ->
            val formattedBridge = FormattedNumber(bridge).countryNumberWithPlus
            cellularConfig.bridgeNumber = formattedBridge
            ASLog.d("updateAccountData: Bridge number formatted $formattedBridge")
        } ?: ASLog.w("updateAccountData: Bridge number is null!")
        // Example: inbound header true and outbound header false gives VOIP; only true and true
        // gives CELLULAR.
        cellularConfig.callingPreference = if (clientEnabledSoftFallback) {
            CellularConfig.CallingPreference.CELLULAR
        } else {
            CellularConfig.CallingPreference.VOIP
        }
        cellularConfig.requireKeypress = accountDevice.callForward.requireKeypress
        cellularConfig.accountLogin = account.login
        cellularConfig.extension = account.extension
        val modelsManager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        // The config is stored locally for every login, but pushed to the server only for CELLULAR
        // after the device is confirmed.
        modelsManager.storeData(cellularConfig)

        // Terms are cleared only when neither the outbound nor the inbound terms were accepted.
        if (!(accountDevice.outboundTcAccepted || accountDevice.inboundTcAccepted)) {
            clearTermsAndConditions(account)
        }
        // Each flag is written both ways, so a value left in the shared configuration by an
        // earlier login is overwritten.
        if (accountData.oomaInfo?.featureFlags?.isolatedExtensionEnabled == true) {
            appConfiguration.isIsolatedExtensionEnabled = true
        } else {
            appConfiguration.isIsolatedExtensionEnabled = false
        }
        if (accountData.oomaInfo?.callBlock?.blacklist != null) {
            appConfiguration.isBlockListsEnabled = true
        } else {
            appConfiguration.isBlockListsEnabled = false
        }
        if (accountData.oomaInfo?.sharedListPermissions?.canEdit == true) {
            appConfiguration.isCanEditSharedLists = true
        } else {
            appConfiguration.isCanEditSharedLists = false
        }
        appConfiguration.setMfaEnabled(accountData.oomaInfo?.isMfaEnabled == true)

        // Messaging needs EAP, a US or Canada dialplan and smsEnabled in the settings; a missing
        // settings response leaves it false.
        var messagingEnabled = false
        val dialplan = appConfiguration.dialplan
        val eapIsEnabled = appConfiguration.isEapEnabled
        if (eapIsEnabled && ContactUtils.isUsaOrCanadaRegion(dialplan)) {
            accountSettings?.data?.let { ad ->
                messagingEnabled = ad.smsEnabled
            } ?: ASLog.d("An error occurred during getAccountSettingsFromWeb()")
        }
        appConfiguration.isMessagingEnabled = messagingEnabled

        if (messagingEnabled) {
            // When the account data enables templates, permissions come from it; otherwise
            // templates are refreshed from the server.
            if (accountData.isMessagingTemplatesEnabled) {
                appConfiguration.isMessagingTemplatesEnabled = true
                appConfiguration.isMessagingTemplatesCanCreate = accountData.canCreateMessagingTemplates()
                appConfiguration.isMessagingTemplatesCanDelete = accountData.canDeleteMessagingTemplates()
                appConfiguration.isMessagingTemplatesCanEdit = accountData.canEditMessagingTemplates()
            } else {
                val messagingTemplateManager: MessagingTemplateManager = ServiceManager.getInstance().getManagerV2("messaging_template_manager") as MessagingTemplateManager
                // runBlocking holds the calling thread until the refresh completes, matching this
                // method's blocking style.
                val refreshTemplatesResult = runBlocking {
                    return@runBlocking messagingTemplateManager.refreshTemplates(account.accountId)
                }
                when (refreshTemplatesResult) {
                    is Result.Failure -> {
                        // Network errors are rethrown as their exception and IO errors as
                        // IOException; any other error fails the login with the generic code.
                        when(refreshTemplatesResult.error) {
                            is NetworkError -> {
                                throw refreshTemplatesResult.error.toException()
                            }
                            is Error.IOError -> {
                                throw IOException()
                            }
                            else -> return LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)
                        }
                    }
                    is Result.Success -> {
                        // After a successful refresh, all four template flags follow one test:
                        // true whenever the template state is not Empty.
                        appConfiguration.isMessagingTemplatesEnabled = messagingTemplateManager.templates.value !is MessagingTemplateState.Empty
                        appConfiguration.isMessagingTemplatesCanCreate = messagingTemplateManager.templates.value !is MessagingTemplateState.Empty
                        appConfiguration.isMessagingTemplatesCanDelete = messagingTemplateManager.templates.value !is MessagingTemplateState.Empty
                        appConfiguration.isMessagingTemplatesCanEdit = messagingTemplateManager.templates.value !is MessagingTemplateState.Empty
                    }
                }
            }
        }

        // The configuration is saved before the device so it reflects this login even if the
        // device step fails.
        configurationManager.updateConfiguration(appConfiguration)
        apm.updateKazooDevice(deviceWebApi, account)
        // The device is read back to confirm the server now has it enabled; a null or disabled
        // result means enabling failed.
        val deviceData = apm.getKazooDeviceByDeviceId(account.accountId, account.deviceId)
        if (deviceData == null || !deviceData.data.enabled)
            return LoginResult("", LoginResult.AUTH_CODE_FAILED_TO_ENABLE)

        if (cellularConfig.callingPreference === CellularConfig.CallingPreference.CELLULAR) apm.updateCellularConfig(cellularConfig, account)

        val prefix = apm.getCallParkPrefix(account.accountId)
        account.callPark.prefix = prefix

        val em = ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager
        // Only the failure of this call matters here; on success the response is ignored and login
        // continues.
        val extensionResponse = em.getCompanyList(false, true, false, "", account)
        when(extensionResponse) {
            is Result.Failure -> {
                when(extensionResponse.error){
                    is NetworkError -> throw extensionResponse.error.toException()
                    is Error.IOError -> throw IOException()
                    else -> return LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)
                }
            }
            is Result.Success -> Unit
        }

        // Reached only after every step above has succeeded.
        onAccountReady(account)

        return LoginResult("", LoginResult.AUTH_CODE_OK)
    }

    /**
     * Default device built with three codecs, OPUS listed first, then named.
     */
    private fun createKazooDefaultDevice(tokenProxy: String, deviceName: String): KazooDeviceWithSip {
        val result: KazooDeviceWithSip = KazooDeviceWithSip.createKazooDefaultDeviceConfiguration(
                tokenProxy, listOf("OPUS@8000h@20i", "PCMU", "PCMA"))
        setNameForDevice(result, deviceName)
        return result
    }

    /**
     * An ExtraInfo is created when the device has none, then set back so the name is kept.
     */
    private fun setNameForDevice(deviceWithSip: KazooDeviceWithSip, deviceName: String?) {
        val extraInfo = deviceWithSip.data.extraInfo
            ?: deviceWithSip.data.ExtraInfo()
        extraInfo.devName = deviceName
        deviceWithSip.data.extraInfo = extraInfo
    }

    /**
     * Keeps digits only, e.g. "+1 (555) 123-4567" becomes "15551234567".
     */
    override fun getLoginNumberForExistingAccounts(rawNumber: String): String {
        return rawNumber.replace("[^0-9]".toRegex(), "")
    }

    /**
     * Non-digits are removed before formatting, so punctuation in the name cannot affect the
     * COUNTRY result.
     */
    override fun formatSpnUserName(spnUserName: String): String {
        return PhoneNumberFormatter.getNumberInFormat(
            spnUserName.replace("[^0-9]".toRegex(), ""),
            AbsPhoneNumberFormatter.NumberFormat.COUNTRY
        )
    }



}
