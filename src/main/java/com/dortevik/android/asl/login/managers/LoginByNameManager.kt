/*
 * Finishes a login by account name. It loads the account and its owner user from the web API, then
 * finds this install's stored device or creates one. It brings that device up to date (name,
 * enabled flag, follow-me, push proxy, encryption defaults) and copies SIP credentials, server
 * preferences and a cellular configuration into the account and local storage. Feature flags and
 * messaging state go into the shared configuration. The device is then saved and read back, and
 * only if the read-back device is enabled does the method load call park, users and devices and
 * return success. Every collaborator is looked up from ServiceManager by string key, so those
 * managers must be registered first.
 */
package com.dortevik.android.asl.login.managers

import android.content.Context
import android.text.TextUtils
import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.devices.repository.DevicesRepository
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.toException
import com.dortevik.android.asl.login.iam.repository.IamLoginRepository
import com.dortevik.android.asl.managers.AccountPreferencesManager
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.managers.push.DevicePushModelUpdaterFactory
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CellularConfig
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.models.webapi.AccountSettingsModel
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip
import com.dortevik.android.asl.network.exceptions.Network404Exception
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.repository.login.LoginRepository
import com.dortevik.android.asl.users.UsersRepository
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.FormattedNumber
import java.io.IOException
import kotlinx.coroutines.runBlocking

/**
 * The number and SIP user name hooks return their input unchanged; all account-specific login work
 * happens in updateAccountData.
 */
class LoginByNameManager(
    context: Context,
    repository: LoginRepository,
    iamLoginRepository: IamLoginRepository
) : AbsLoginManager(context, repository, iamLoginRepository) {

    /**
     * Outcomes: AUTH_CODE_OTHER_ERROR if the user is missing or a repository fails without a
     * network/IO error, DEVICE_NOT_ADDED if no device could be created or fetched,
     * FAILED_TO_ENABLE if the saved device reads back missing or disabled, and AUTH_CODE_OK only
     * after both users and devices load. NetworkError and IOError results are thrown instead.
     */
    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    override fun updateAccountData(
        account: AccountModel,
        tenant: String
    ): LoginResult {
        val webAPIManager = ServiceManager.getInstance().getManager("web_api") as WebAPIManager
        val webKazooAccount = webAPIManager.getKazooAccount(account.accountId)
        val kazooAccount = webKazooAccount.data
        val accountPrefsManager = ServiceManager.getInstance().getManager("account_prefs") as AccountPreferencesManager

        val user = webAPIManager.getUser(account.accountId, account.ownerId)
        val webUser = user.data
        // Returning here happens before any device is created or any account field is changed.
        if (webUser == null) {
            return LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)
        }

        // A null result means this install has no device yet, which sends the code down the
        // creation branch below.
        val storedDevice = accountPrefsManager.getKazooDeviceByHwId(account)

        val configurationManager = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        val configuration = configurationManager.configuration
        val deviceName = createDeviceName(webUser)
        var createdDevice = false
        val kazooDevice: KazooDeviceWithSip? = if (storedDevice == null) {
            // Device doesn't exists, create it
            ASLog.d("USER IS ABLE TO ADD A DEVICE.OK")
            // A new device sends the user through onboarding again; createdDevice later decides
            // whether messaging boxes get enabled.
            account.onboardingPassed = false
            val tokenProxy = configuration.tokenProxy
            createdDevice = true
            accountPrefsManager.createKazooDevice(
                account,
                createKazooDefaultDevice(tokenProxy, deviceName)
            )
        } else {
            // Item exists, get it from server
            accountPrefsManager.getKazooDeviceByDeviceId(account.accountId, storedDevice.getId())
        }

        if (kazooDevice == null) {
            return LoginResult("", LoginResult.DEVICE_NOT_ADDED)
        }
        // The date is only set on the local copy here and reaches the server with
        // updateKazooDevice further down.
        setDeviceLastLoginDate(kazooDevice)

        val deviceData = kazooDevice.data
        deviceData?.let {
            // The device is renamed only when isDeviceNamesEquals says the names differ;
            // generateDeviceName gets the account, owner, wanted name and device id.
            if (!isDeviceNamesEquals(deviceName, it.name)) {
                it.name = generateDeviceName(
                    account.accountId,
                    account.ownerId,
                    deviceName,
                    it.id
                )
            }
        }

        // Enabling only changes the local object; the server sees it once updateKazooDevice runs.
        if (deviceData!!.enabled) {
            // если включено, то нечего делать
            ASLog.d("MOBILE IS ENABLE. OK!")
        } else {
            // включить
            ASLog.d("MOBILE IS DISABLE. ENABLING...")
            deviceData.setEnabled(true)
        }
        // Follow-me is turned on only when unset, so an explicit false from the server is kept.
        if (deviceData.followMe == null) {
            deviceData.setFollowMe(true)
        }

        val upd = DevicePushModelUpdaterFactory.getUpdater()
        upd.updateDevicePushProxy(kazooDevice, configuration)

        // и установим дефолты по шифрованию
        kazooDevice.updateDefaultEncryptionParameters()

        val username = deviceData.sip!!.username
        val password = deviceData.sip!!.password
        // Realm is null when the account lookup returned no data, and it then also feeds the host
        // fallback below.
        val realm = kazooAccount?.realm

        account.deviceId = deviceData.id

        account.sipLogin = username
        account.sipPassword = password
        account.sipRealm = realm

        account.tenant = AccountModel.Tenant.fromString(kazooAccount?.tenant)

        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        val server_prefs = accountManager.fetchPreferencesSecurityModel(account)
        // Without server preferences, call recording, faxes and cellular availability keep their
        // previous values on the account.
        if (server_prefs != null) {
            account.callRecordingStatus = server_prefs.callRecordingAvailability
            account.faxesEnabled = server_prefs.isFaxesEnabled
            account.setCellularAvailability(server_prefs.isCellularEnabled)
        }

        // The feature toggle picks the do-not-disturb source: when it is off, the server
        // preference is used (false if that is missing); when it is on, the device's own flag is
        // used.
        account.doNotDisturbState = if (!Feature.PREFS_DND_BY_DEVICE.isEnabled) {
            server_prefs?.isDnDenabled ?: false
        } else {
            deviceData.doNotDisturb
        }

        val accountHost = account.host
        ASLog.d("Account host: $accountHost")
        ASLog.d("Account realm: $realm")
        // The host is replaced by the realm only when it is empty, so a host that is already set
        // is never overwritten.
        if (TextUtils.isEmpty(accountHost)) {
            ASLog.d("Looks like an account host is empty. Set the realm as the new host.")
            account.host = realm
        }

        val cellularConfig = CellularConfig().apply {
            val callerId = deviceData.sip!!.customSipHeaders
            // Cellular mode needs both the inbound and the outbound header to read true; if either
            // is false, the preference below becomes VOIP.
            val xOomaCellularMode = callerId.`in`.xOomaCellularMode.toBoolean() &&
                    callerId.out.xOomaCellularMode.toBoolean()
            cellularNumber = deviceData.callForward!!.number
            val oomaCellularBridge = kazooAccount?.oomaCellularBridge
            if (oomaCellularBridge != null) {
                // The bridge number is stored in country form with a leading plus; when the
                // account has none, bridgeNumber stays unset.
                val countryNumberWithPlus = FormattedNumber(oomaCellularBridge).countryNumberWithPlus
                bridgeNumber = countryNumberWithPlus
                ASLog.d("updateAccountData: Bridge number formatted $countryNumberWithPlus")
            } else {
                ASLog.w("updateAccountData: Bridge number is null!")
            }
            callingPreference = if (xOomaCellularMode) {
                CellularConfig.CallingPreference.CELLULAR
            } else {
                CellularConfig.CallingPreference.VOIP
            }
            requireKeypress = deviceData.callForward!!.requireKeypress
            accountLogin = account.login
            extension = account.extension
        }
        (ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager)
            .storeData(cellularConfig)

        // Terms are cleared only when neither outbound nor inbound terms were accepted; accepting
        // either one keeps them.
        if (!deviceData.outboundTcAccepted && !deviceData.inboundTcAccepted) {
            clearTermsAndConditions(account)
        }

        // These flags come from nested account info, where any missing level counts as false; MFA
        // is set to true unconditionally.
        configuration.setIsolatedExtensionEnabled(kazooAccount?.oomaInfo?.featureFlags?.isolatedExtensionEnabled == true)
        configuration.setBlockListsEnabled(kazooAccount?.oomaInfo?.callBlock?.blacklist != null)
        configuration.setCanEditSharedLists(kazooAccount?.oomaInfo?.sharedListPermissions?.canEdit == true)
        configuration.setMfaEnabled(true)

        // Messaging is on only when EAP is enabled, the dialplan is a USA or Canada region, and
        // the web settings report smsEnabled. A 404 or missing data gives false, while other
        // exceptions propagate.
        val smsEnabled = if (configuration.isEapEnabled && ContactUtils.isUsaOrCanadaRegion(configuration.dialplan)) {
            val accountSettings: AccountSettingsModel? = try {
                accountManager.getAccountSettingsFromWeb(account.accountId, account.ownerId)
            } catch (e: Network404Exception) {
                ASLog.d("An error occurred during getAccountSettingsFromWeb(), messaging is disabled")
                null
            }
            accountSettings?.data?.smsEnabled ?: run {
                ASLog.d("An error occurred during getAccountSettingsFromWeb()")
                false
            }
        } else {
            false
        }
        configuration.setMessagingEnabled(smsEnabled)

        // The configuration is saved before the device update so the stored flags match this
        // login.
        configurationManager.updateConfiguration(configuration)

        accountPrefsManager.updateKazooDevice(kazooDevice, account)

        // Reading the device back confirms the enabled state the server actually holds, not the
        // local copy.
        val securedKazooDevice =
            accountPrefsManager.getKazooDeviceByDeviceId(
                account.accountId,
                account.deviceId
            )
        val securedDeviceData = securedKazooDevice?.data
        if (securedDeviceData != null && securedDeviceData.enabled) {
            if (cellularConfig.callingPreference === CellularConfig.CallingPreference.CELLULAR) {
                accountPrefsManager.updateCellularConfig(cellularConfig, account) // Cellular
            }
            val callParkPrefix = accountPrefsManager.getCallParkPrefix(account.accountId)
            account.callPark.prefix = callParkPrefix

            // Messaging boxes are turned on only for a newly created device with messaging
            // enabled.
            if (smsEnabled && createdDevice) {
                setSmsProperties(account.getAccountProperties())
            }
            val usersRepository = UsersRepository(account.oomaUrl)
            // The users list is fetched only to check for failure and is discarded on success;
            // runBlocking blocks the calling thread until it returns.
            when (val usersResponse = runBlocking { usersRepository.getAllUsers(account.accountId, account.login) }) {
                is Result.Failure -> return when (val error = usersResponse.error) {
                    is NetworkError -> throw error.toException()
                    is com.dortevik.android.asl.errorhandling.domain.Error.IOError -> throw IOException()
                    else -> LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)
                }
                is Result.Success -> Unit
            }
            val devicesRepository = DevicesRepository()
            // Devices use the same failure mapping as users; on success, onAccountReady runs
            // before the OK result is returned.
            return when (val response = runBlocking { devicesRepository.getDevices(account.accountId) }) {
                is Result.Failure -> when (val error = response.error) {
                    is NetworkError -> throw error.toException()
                    is com.dortevik.android.asl.errorhandling.domain.Error.IOError -> throw IOException()
                    else -> LoginResult("", LoginResult.AUTH_CODE_OTHER_ERROR)
                }
                is Result.Success -> {
                    onAccountReady(account)
                    LoginResult("", LoginResult.AUTH_CODE_OK)
                }
            }
        }
        // Reached when the read-back device is missing or still disabled.
        return LoginResult("", LoginResult.AUTH_CODE_FAILED_TO_ENABLE)
    }

    override fun formatLoginNumber(number: String): String = number

    override fun formatSpnUserName(spnUserName: String): String = spnUserName

    override fun getLoginNumberForExistingAccounts(rawNumber: String) = rawNumber

    /**
     * Null properties make this a no-op. The box preferences are refreshed synchronously before
     * reading the ids, so the loop works on the current box list and updates the boxes one after
     * another.
     */
    @Throws(InterruptedException::class)
    private fun setSmsProperties(smsProperties: AccountProperties?) {
        if (smsProperties == null) {
            return
        }
        val messagingSettingsManager = ServiceManager.getInstance()
            .getManagerV2("messaging_setting_manager") as IMessagingSettingsManager
        messagingSettingsManager.updateBoxPreferencesBlocking()
        val boxIds: List<String> = messagingSettingsManager.getAllBoxIds()
        // Enable every messaging box for the account
        runBlocking {
            for (id in boxIds) {
                messagingSettingsManager.changeBoxPreferences(smsProperties, id, true, true)
            }
        }
    }

    /**
     * Builds a browser-phone device with codecs in order OPUS, PCMU, PCMA, follow-me turned on and
     * the platform set to Android.
     */
    private fun createKazooDefaultDevice(tokenProxy: String, deviceName: String): KazooDeviceWithSip {
        return KazooDeviceWithSip.createKazooDefaultDeviceConfiguration(
            tokenProxy, listOf("OPUS", "PCMU", "PCMA"), KazooDeviceWithSip.DeviceType.BROWSER_PHONE, deviceName
        ).apply {
            val data = data
            data!!.setFollowMe(true)
            data.setHeroMobilePlatform("Android")
        }
    }
}
