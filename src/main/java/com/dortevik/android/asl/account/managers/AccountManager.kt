/*
 * Keeps the active account cached in memory and moves account data between that cache, the model
 * storage manager and the web API. Storage reads and writes go through one of three converters
 * (plain, SIP or full credentials), so each caller gets the account fields that its converter
 * handles. Network work such as direct numbers, terms acceptance and preference refresh runs in
 * worker jobs, and the results are posted on the event bus or pushed to feature managers. Two
 * volatile job ids record pending account requests, so the class can report them and skip a
 * duplicate full-credentials request. A new login must pass through onLoginAccountReady, which
 * stores the account before caching it, and release clears the cache so that the next read goes
 * back to storage.
 */
package com.dortevik.android.asl.account.managers

import android.content.Context
import android.text.TextUtils
import com.dortevik.android.asl.account.AccountNumbersFilter
import com.dortevik.android.asl.account.repositories.AccountRepository
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.errorhandling.data.ErrorFactory
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.AccTermsUpdEvent
import com.dortevik.android.asl.events.AccountFullCredentialsReadyEvent
import com.dortevik.android.asl.events.AccountReadyEvent
import com.dortevik.android.asl.events.GetDirectNumbersEvent
import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.managers.AbsManager
import com.dortevik.android.asl.managers.AccountPreferencesManager
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.UserChoiceFeatureManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.directnumbers.models.DirectNumbersDomainModel
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerEmitter
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.storage.DatabaseUtils
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.converters.AccountConverter
import com.dortevik.android.asl.managers.storage.converters.AccountConverterFullCredentials
import com.dortevik.android.asl.managers.storage.converters.AccountConverterSip
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CallRecordingAvailability
import com.dortevik.android.asl.models.DidModel
import com.dortevik.android.asl.models.PhoneNumberModel
import com.dortevik.android.asl.models.PreferencesStatus
import com.dortevik.android.asl.models.mappers.KazooUserModelMapper
import com.dortevik.android.asl.models.webapi.AccountSettingsModel
import com.dortevik.android.asl.models.webapi.OomaPhoneNumbersSpnModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.CollectionUtils
import com.dortevik.android.asl.utils.ConnectivityReceiver
import com.dortevik.android.asl.utils.SystemUtils
import java.io.IOException

/**
 * Manager provides access to account configuration data.
 */
class AccountManager(context: Context, private val mAccountRepository: AccountRepository) : AbsManager(context), IAccountManager {
    /**
     * Tags group worker jobs, so that performJobWithReplacement can act on a pending calling-mode
     * or direct-numbers job.
     */
    companion object {

        /**
         * The job tag that used to manage  terms synchronization calls
         */
        const val CALLING_MODE_UPDATE_JOB_TAG = "calling_mode_update_tag"
        /**
         * The job tag that used to manage direct numbers request.
         */
        private const val DIRECT_NUMBERS_GET_JOB_TAG = "direct_numbers_get_tag"
    }
    /**
     * Holds currently active account.
     */
    private var mCurrentAccount: AccountModel? = null
    /**
     * Id of the latest account job, set by both requestAccount and requestAccountFullCredentials
     * and cleared in their onJobFinish; a non-empty value makes isAccountRequestInProgress return
     * true. It is volatile because it is written on the caller's thread and cleared from the job
     * callbacks.
     */
    @Volatile
    private var mRequestAccTaskId: String? = null
    /**
     * Id of the pending full-credentials request, used to skip a duplicate full-credentials request.
     */
    @Volatile
    private var mRequestFullCredsTaskId: String? = null

    /**
     * Runs as a replaceable web API job tagged CALLING_MODE_UPDATE_JOB_TAG. It turns on inbound
     * and outbound calling and all terms acceptance on the remote device, then mirrors that on the
     * local account as INBOUND_AND_OUTBOUND. The outcome reaches listeners only through
     * AccTermsUpdEvent.
     */
    override fun updateCallingMode(callMode: AccountModel.CallMode?) {
        performJobWithReplacement(
                WorkerJob.Builder.webApiBuilder()
                        .runnable(object : JobRunnable() {

                            override fun onJobRun() {
                                // With no current account the job returns before touching mResult,
                                // so success is never set.
                                val account = getCurrentAccount() ?: return
                                val manager = ServiceManager.getInstance().getManager("account_prefs") as AccountPreferencesManager
                                try {
                                    val device = manager.getKazooDeviceByDeviceId(
                                            account.accountId, account.deviceId
                                    )
                                    // A device lookup that returns null leaves both the server and
                                    // the local account unchanged, and success stays unset.
                                    if (device != null) {
                                        val settings = device.data
                                        // The flags are rewritten only when at least one of the
                                        // five is false, but the device update below is sent
                                        // either way.
                                        if (!(settings.inboundEnabled &&
                                                        settings.outboundEnabled &&
                                                        settings.inboundTcAccepted &&
                                                        settings.outboundTcAccepted &&
                                                        settings.get911TcAccepted())) {
                                            settings.inboundEnabled = true
                                            settings.outboundEnabled = true
                                            settings.inboundTcAccepted = true
                                            settings.outboundTcAccepted = true
                                            settings.set911TcAccepted(true)
                                        }
                                        // The remote update comes first; if it throws, the local
                                        // account lines below are skipped, so local state never
                                        // claims acceptance the server did not get.
                                        manager.updateKazooDevice(device, account)
                                        account.callingMode = AccountModel.CallMode.INBOUND_AND_OUTBOUND
                                        account.isOutboundAccepted = true
                                        account.set911Accepted(true)
                                        account.isInboundAccepted = true
                                        // This persists through the plain AccountConverter, not
                                        // the full-credentials one.
                                        updateAccount(account)
                                        mResult.success = true
                                    }
                                } catch (e: NetworkException) {
                                    ASLog.e("Network error occurred during T&C update procedure.", e)
                                    // Code, message and cause from the network exception are
                                    // copied into the job result so that subscribers of
                                    // AccTermsUpdEvent can show the error.
                                    mResult.errorCode = e.errorCode
                                    mResult.errorMessage = e.message
                                    mResult.errorCause = e.errorCause
                                } catch (e: IOException) {
                                    ASLog.e("Connection error occurred during T&C update procedure.", e)
                                    mResult.setIoError(true)
                                }
                            }

                            override fun onJobFinish() {
                                // Posts mResult as it stands, whether it was marked success,
                                // network error or IO error.
                                eventBus.post(AccTermsUpdEvent(mResult))
                            }
                        })
                        .tags(CALLING_MODE_UPDATE_JOB_TAG)
                        .build())
    }

    /**
     * Returns LogoutError when no account is active. The stored password is changed only when the
     * repository reports success and the account is active, and the repository result is returned
     * unchanged in every case.
     */
    override suspend fun updatePassword(newPassword: String): Result<Void> {
        val account = getCurrentAccount() ?: return Result.Failure(Error.LogoutError)
        val result = mAccountRepository.updatePassword(account.accountId, account.ownerId, newPassword)
        // The new password is written through the full-credentials converter, because the plain
        // converter is used by updateAccount instead.
        if (result is Result.Success && account.isActive) {
            account.password = newPassword
            updateAccountFullCredentials(account)
        }
        return result
    }

    /**
     * Changes the password only on the server for the given ids; no local account is read or
     * stored.
     */
    override suspend fun updatePassword(newPassword: String, accountId: String, userId: String): Result<Void> {
        return mAccountRepository.updatePassword(accountId, userId, newPassword)
    }

    /**
     * Extracts account settings from web synchronously.
     *
     * @return [AccountSettingsModel]
     * @throws NetworkException can be thrown while performing network request
     * @throws IOException      can be thrown while performing network request
     */
    @Throws(IOException::class, NetworkException::class)
    fun getAccountSettingsFromWeb(accountId: String?, ownerId: String?): AccountSettingsModel {
        // Looks up the web API manager by key on every call, so each request uses whatever manager
        // ServiceManager holds at that moment.
        val webApiManager = ServiceManager.getInstance().getManager("web_api") as WebAPIManager
        return webApiManager.getAccountSettings(accountId, ownerId)
    }

    /**
     * Gets latest available list of phone numbers (synchronously).
     *
     * @return a list of PhoneNumberModel
     * @throws NetworkException can be thrown while performing network request
     * @throws IOException      can be thrown while performing network request
     */
    @Throws(NetworkException::class, IOException::class)
    fun getPhoneNumbers(): List<PhoneNumberModel> {
        // With no current account this returns an empty list without any network call. Otherwise
        // the response is parsed and persisted by getPhoneNumbersFromModel.
        val webApiManager = ServiceManager.getInstance().getManager("web_api") as WebAPIManager
        val phoneNumbers: MutableList<PhoneNumberModel> = ArrayList()
        val account = getCurrentAccount()
        if (account == null) {
            return phoneNumbers
        }
        val numbersListModel = webApiManager.getPhoneNumbers(account.accountId)
        return getPhoneNumbersFromModel(numbersListModel)
    }

    /**
     * Gets latest available list of phone numbers (asynchronously).
     */
    @Deprecated("")
    override fun getDirectNumbersAsync() {
        // When the feature is off, no job runs and no GetDirectNumbersEvent is posted.
        if (!Feature.DIRECT_NUMBERS.isEnabled) {
            return
        }
        performJobWithReplacement(
                WorkerJob.Builder.webApiBuilder()
                        .runnable(object : JobRunnable() {
                            // Assigned in the try block and in both catch branches, so onJobFinish
                            // can read it after either outcome.
                            lateinit var phoneNumbers: List<PhoneNumberModel>
                            override fun onJobRun() {
                                try {
                                    phoneNumbers = getPhoneNumbers()
                                    mResult.success = true
                                } catch (e: NetworkException) {
                                    ASLog.e("Connection error occurred getting direct numbers.", e)
                                    // use persisted values (local)
                                    phoneNumbers = phoneNumbersLocal
                                } catch (e: IOException) {
                                    ASLog.e("Connection error occurred getting direct numbers.", e)
                                    mResult.setIoError(true)
                                    phoneNumbers = phoneNumbersLocal
                                }
                            }

                            override fun onJobFinish() {
                                // Both lists are built from whichever list onJobRun produced, live
                                // or stored.
                                val directNumbersDomainModel = createDirectNumbersDomainModel(phoneNumbers)
                                eventBus.post(
                                        GetDirectNumbersEvent(
                                                directNumbersDomainModel.ownDirectNumbers,
                                                directNumbersDomainModel.accountDirectNumbers,
                                                mResult
                                        )
                                )
                            }
                        })
                        .tags(DIRECT_NUMBERS_GET_JOB_TAG)
                        .build())
    }

    /**
     * Synchronous counterpart of getDirectNumbersAsync. When the feature is off it returns
     * UnavailableFeatureError with no data and posts nothing. On a network or IO error it falls
     * back to stored numbers, still posts the event, and returns a Failure that carries the
     * fallback model.
     */
    override fun getDirectNumbers(): Result<DirectNumbersDomainModel> {
        if (!Feature.DIRECT_NUMBERS.isEnabled) {
            return Result.Failure(Error.UnavailableFeatureError, null)
        }
        val result = JobResult<Any?>()
        // IOError is only a starting value; each catch branch replaces it with
        // ErrorFactory.create(e).
        var error: Error = Error.IOError
        var phoneNumbers: List<PhoneNumberModel>
        var isSuccess = true
        try {
            phoneNumbers = getPhoneNumbers()
            result.success = true
        } catch (e: NetworkException) {
            ASLog.e("Connection error occurred getting phone numbers.", e)
            // use persisted values (local)
            phoneNumbers = phoneNumbersLocal
            error = ErrorFactory.create(e)
            isSuccess = false
        } catch (e: IOException) {
            ASLog.e("Connection error occurred getting phone numbers.", e)
            result.setIoError(true)
            error = ErrorFactory.create(e)
            phoneNumbers = phoneNumbersLocal
            isSuccess = false
        }
        // The event is posted on success and on failure, so listeners of the async variant are
        // also updated by this call.
        val directNumbersDomainModel = createDirectNumbersDomainModel(phoneNumbers)
        eventBus.post(GetDirectNumbersEvent(
                directNumbersDomainModel.ownDirectNumbers,
                directNumbersDomainModel.accountDirectNumbers,
                result
        ))
        // For example, an IOException gives Failure(error from ErrorFactory, model built from
        // stored numbers), and a normal fetch gives Success(model).
        return if (isSuccess) {
            Result.Success(directNumbersDomainModel)
        } else {
            Result.Failure(error, directNumbersDomainModel)
        }
    }

    /**
     * Reads only stored numbers, so it needs no network; it returns empty lists while no account
     * is cached.
     */
    override fun getDirectNumbersLocal(): DirectNumbersDomainModel {
        val phoneNumbers = phoneNumbersLocal
        return createDirectNumbersDomainModel(phoneNumbers)
    }

    /**
     * Collects the direct phone numbers of the given list, and those of them that match
     * the current account's numbers filter, to the new instance of [DirectNumbersDomainModel]
     *
     * @return [DirectNumbersDomainModel] new instance
     */
    private fun createDirectNumbersDomainModel(phoneNumbers: List<PhoneNumberModel>): DirectNumbersDomainModel {
        // Fax numbers are skipped. For example, direct A with filter "101", direct B with "102"
        // and fax C, with the current account's filter "101", give directNumbers [A, B] and
        // accountDirectNumbers [A].
        val directNumbers: MutableList<String> = ArrayList()
        val accountDirectNumbers: MutableList<String> = ArrayList()
        for (numberModel in phoneNumbers) {
            if (numberModel.isDirectNumber) {
                val directNumber = numberModel.phoneNumber
                directNumbers.add(directNumber)
                // The filter is derived from getCurrentAccount() for each direct number; a number
                // counts as the account's own when its stored filter equals that value.
                if (AccountNumbersFilter.getFilter(getCurrentAccount()) == numberModel.accountNumbersFilter) {
                    accountDirectNumbers.add(directNumber)
                }
            }
        }
        // The constructor takes the account's own numbers first and all direct numbers second.
        return DirectNumbersDomainModel(accountDirectNumbers, directNumbers)
    }

    /*
     * Loads the account's DIDs from storage when messaging is enabled.
     */
    private fun prepareDids(currAccount: AccountModel?) {
        // With messaging disabled, the account's dids are left exactly as they were.
        val configMgr = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        if (!configMgr.configuration.isMessagingEnabled) {
            return
        }
        if (currAccount != null) {
            val manager = ServiceManager.getInstance()
                    .getManager("model_storage") as ModelStorageManager
            val fields = HashMap<String, String>()
            val login = currAccount.login
            // DIDs are matched on both the account login and the extension.
            fields["account_number"] = login
            val extension = currAccount.extension
            fields["account_extension"] = extension
            val dids = manager.getCollectionFiltered(DidModel(), fields)
            // A null or empty result leaves any existing dids on the account rather than clearing
            // them.
            if (dids != null && dids.isNotEmpty()) {
                val didsStr: MutableList<String> = ArrayList()
                for (mi in dids) {
                    val model = mi as DidModel
                    val didStr = model.did
                    didsStr.add(didStr)
                }
                currAccount.dids = didsStr
            }
        }
    }

    /**
     * Iterates through list of direct numbers to find match for exact [AccountModel]
     * (extension filter used as match) and uses phone number to fill [ArrayList].
     *
     * @return [ArrayList] of direct phone numbers
     */
    @Throws(IOException::class, NetworkException::class)
    override fun getOwnDirectNumbers(): ArrayList<String> {
        // Unlike getDirectNumbers, this has no stored fallback: network and IO exceptions
        // propagate to the caller. Each matching direct number is added once per assignment, so
        // duplicates in the response are kept.
        val allPhoneNumbers = getPhoneNumbers()
        val ownDirectNumbers = ArrayList<String>()
        if (!CollectionUtils.isNullOrEmpty(allPhoneNumbers)) {
            for (numberModel in allPhoneNumbers) {
                if (numberModel.isDirectNumber && AccountNumbersFilter.getFilter(getCurrentAccount()) == numberModel.accountNumbersFilter) {
                    ownDirectNumbers.add(numberModel.phoneNumber)
                }
            }
        }
        return ownDirectNumbers
    }

    /**
     * Submitted with performJob, without a tag or replacement, and onJobFinish is empty. Results
     * reach the rest of the app only through the stored account and the feature emitter calls
     * below.
     */
    fun updatePreferencesSecurityAsync() {
        performJob(
                WorkerJob.Builder.webApiBuilder()
                        .runnable(object : JobRunnable() {
                            var isSuccess = false
                            override fun onJobRun() {
                                // With no account, or when fetchPreferencesSecurityModel returns
                                // null after an error, nothing is changed or emitted.
                                val account = getCurrentAccount() ?: return
                                val preferencesStatus = fetchPreferencesSecurityModel(account)
                                if (preferencesStatus != null) {
                                    account.setCallRecordingStatus(preferencesStatus.callRecordingAvailability)
                                    val faxesEnabled = preferencesStatus.isFaxesEnabled
                                    // Computed after setCallRecordingStatus, so it reflects the
                                    // status just received.
                                    val isCallRecordingEnabled = CallRecordingAvailability.isAvailable(account.callRecordingStatus)
                                    account.faxesEnabled = faxesEnabled
                                    // When DND is handled per device, the server's user-level DND
                                    // value is ignored here.
                                    if (!Feature.PREFS_DND_BY_DEVICE.isEnabled) {
                                        val dndEnabled = preferencesStatus.isDnDenabled
                                        // The user-choice feature manager is notified only when
                                        // the DND value actually changes.
                                        if (dndEnabled != account.doNotDisturbState) {
                                            // to update DND only on SDK side
                                            // TODO: maybe we should store DND state on SDK side forever?
                                            account.setDoNotDisturbState(dndEnabled)
                                            // notify feature manager about DND state updating
                                            val featureManagerV2 = ServiceManager.getInstance()
                                                    .getManagerV2("user_choice_feature_manager") as UserChoiceFeatureManager
                                            featureManagerV2.dndTurnOn(dndEnabled)
                                        }
                                    }
                                    val cellularEnabled = preferencesStatus.isCellularEnabled
                                    account.setCellularAvailability(cellularEnabled)
                                    account.callScreeningEnabled = preferencesStatus.isCallScreeningEnabled
                                    account.isRingDevicesInSpecificOrderEnabled = preferencesStatus.isRingSpecificOrderEnabled
                                    // The account is stored before the emitters fire, so listeners
                                    // that read the account see the new values.
                                    updateAccount(account)
                                    isSuccess = true

                                    // to send feature toggle events to UI
                                    val baseManager = ServiceManager.getInstance().getManagerV2("feature_manager")
                                    val featureManagerEmitter = baseManager as IFeatureManagerEmitter
                                    featureManagerEmitter.enableFaxes(faxesEnabled)
                                    featureManagerEmitter.enableRecording(isCallRecordingEnabled)

                                    val configurationManager = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
                                    // The cellular toggle needs both the server flag and the
                                    // configuration's cell calling mode, while the account keeps
                                    // the raw server flag. For example, server true with the
                                    // config off stores true but emits false.
                                    featureManagerEmitter.enableCellular(cellularEnabled && configurationManager.configuration.isCellCallingModeEnabled)
                                    featureManagerEmitter.enableCallScreening(preferencesStatus.isCallScreeningEnabled)
                                    featureManagerEmitter.enableRingSpecificOrder(preferencesStatus.isRingSpecificOrderEnabled)
                                }
                            }

                            override fun onJobFinish() {}
                        })
                        .build()
        )
    }

    /**
     * Makes two web calls, account settings and then the user. Any network or IO error in either
     * one is logged and gives null, so callers cannot tell a failure apart from "no data". A
     * missing DND section counts as disabled.
     */
    fun fetchPreferencesSecurityModel(accountModel: AccountModel): PreferencesStatus? {
        var preferencesStatus: PreferencesStatus? = null
        try {
            val accountSettings = getAccountSettingsFromWeb(accountModel.accountId, accountModel.ownerId).data
            val webApiManager = ServiceManager.getInstance().getManager("web_api") as WebAPIManager
            val userModel = webApiManager.getUser(accountModel.accountId, accountModel.ownerId)
            val mapper = KazooUserModelMapper(userModel, accountSettings)
            val userModelData = userModel.data
            val doNotDisturbSettings = userModelData?.doNotDisturb
            // If the user data or its DND block is absent, the chain yields null and the value
            // becomes false.
            val dndEnabled = doNotDisturbSettings?.enabled ?: false
            val faxesEnabled = mapper.isFaxesEnabled
            val callRecordingStatus = mapper.mapToCallRecordingStatus()
            val cellularEnabled = accountSettings.cellularEnabled
            val callScreeningEnabled = accountSettings.callScreeningEnabled
            val isRingSpecificOrderEnabled = accountSettings.ringSpecificOrderEnabled
            preferencesStatus = PreferencesStatus(faxesEnabled, callRecordingStatus, dndEnabled, cellularEnabled, callScreeningEnabled, isRingSpecificOrderEnabled)
        } catch (e: NetworkException) {
            ASLog.e("Network error occurred during updating CallRecordingStatus state.", e)
        } catch (e: IOException) {
            ASLog.e("Connection error occurred during updating CallRecordingStatus state.", e)
        }
        return preferencesStatus
    }

    /**
     * Reads mCurrentAccount directly, not through getCurrentAccount, so it returns an empty list
     * until the cache has been filled. The filter is the login only, so numbers for every
     * extension of that login are returned.
     */
    val phoneNumbersLocal: List<PhoneNumberModel>
        /**
         * Gets latest available list of phone numbers from local stored data.
         *
         * @return a list of PhoneNumberModel
         */
        get() {
            val phoneNumbers = ArrayList<PhoneNumberModel>()
            val account = mCurrentAccount
            if (account != null) {
                val fields = HashMap<String, String>()
                fields["account_number"] = account.login
                val phoneNumbersModelList = (ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager)
                        .getCollectionFiltered(PhoneNumberModel(), fields)
                for (model in phoneNumbersModelList) {
                    phoneNumbers.add(model as PhoneNumberModel)
                }
            }
            return phoneNumbers
        }

    /**
     * Collects a list of PhoneNumberModel served from web API call.
     *
     * @param numbersListModel [OomaPhoneNumbersSpnModel] to be parsed
     * @return a list of PhoneNumberModel
     */
    private fun getPhoneNumbersFromModel(numbersListModel: OomaPhoneNumbersSpnModel?): ArrayList<PhoneNumberModel> {
        // Without a current account this returns an empty list and stores nothing. A null or empty
        // assignments list also skips the storage write, so previously stored numbers stay in
        // place.
        val phoneNumbers = ArrayList<PhoneNumberModel>()
        val currentAccount = getCurrentAccount()
        if (currentAccount != null) {
            val login = currentAccount.login
            if (numbersListModel?.data != null &&
                    numbersListModel.data.phoneNumbers != null &&
                    numbersListModel.data.phoneNumbers.assignments != null &&
                    numbersListModel.data.phoneNumbers.assignments.isNotEmpty()) {
                val assignments = numbersListModel.data.phoneNumbers
                for (assignmentModel in assignments.assignments) {
                    val phoneNumber = assignmentModel.phoneNumber
                    // Assignments with an empty phone number are dropped.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        val phoneNumberModel = PhoneNumberModel()
                        phoneNumberModel.accountLogin = login
                        // The assignment's extension becomes the numbers filter that
                        // createDirectNumbersDomainModel and getOwnDirectNumbers compare against.
                        phoneNumberModel.accountNumbersFilter = assignmentModel.extension
                        phoneNumberModel.phoneNumber = phoneNumber
                        // Any assignment that is not a fax type is classed as DIRECT.
                        if (assignmentModel.isFaxType) {
                            phoneNumberModel.type = PhoneNumberModel.NumberType.FAX
                        } else {
                            phoneNumberModel.type = PhoneNumberModel.NumberType.DIRECT
                        }
                        phoneNumbers.add(phoneNumberModel)
                    }
                }
                // save to db
                (ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager)
                        .updateDataForLogin(login, phoneNumbers)
            }
        }
        return phoneNumbers
    }

    /**
     * The phone number is matched against the account_number column together with the extension.
     * Only the first match is returned, read through AccountConverter, and null is returned when
     * nothing matches.
     */
    override fun getAccount(phoneNumber: String, extension: String): AccountModel? {
        val manager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        val fields: MutableMap<String, String> = HashMap()
        fields["account_number"] = phoneNumber
        fields["account_extension"] = extension
        val walletItems = manager.getCollectionFiltered(AccountModel(), fields, AccountConverter())
        return if (!walletItems.isEmpty())
            walletItems[0] as AccountModel
        else null
    }

    /**
     * Sets both job ids, so isAccountRequestInProgress also reports true while this job is
     * pending.
     */
    override fun requestAccountFullCredentials() {
        // A full-credentials request made while another full-credentials job is pending returns at
        // once, and that pending job posts the AccountFullCredentialsReadyEvent.
        if (mRequestFullCredsTaskId != null) {
            return
        }
        val jobRunnable = object : JobRunnable() {
            var userAccount: AccountModel? = null

            // Reads storage through the full-credentials converter and does not change the cached
            // account.
            override fun onJobRun() {
                userAccount = getCurrentAccountFullCredentials()
            }

            override fun onJobFinish() {
                // Both ids are cleared before the event is posted; the event may carry null when
                // no active account is stored.
                mRequestFullCredsTaskId = null
                mRequestAccTaskId = null
                eventBus.post(AccountFullCredentialsReadyEvent(userAccount))
            }
        }
        val job = WorkerJob.Builder().runnable(jobRunnable).build()
        // The ids are set before the job is submitted, so a second call made straight after sees
        // the pending id and returns.
        mRequestFullCredsTaskId = job.id
        mRequestAccTaskId = job.id
        performJob(job)
    }

    override fun requestAccount() {
        val jobRunnable = object : JobRunnable() {
            var userAccount: AccountModel? = null

            // Locks on the ServiceManager instance while getCurrentAccount may load from storage.
            override fun onJobRun() = synchronized(ServiceManager.getInstance()) {
                userAccount = getCurrentAccount()
            }

            override fun onJobFinish() {
                // This clears the id isAccountRequestInProgress reads, whichever request set it
                // last.
                mRequestAccTaskId = null
                // Posted as sticky, so subscribers that register after the job finishes still
                // receive it.
                eventBus.postSticky(AccountReadyEvent())
                // registering receiver only when user logged in
                ConnectivityReceiver().register(context)
                // we can configure logging only after account is ready
                val logManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
                // Logging is configured with the account read in onJobRun, which may be null.
                logManager.setupAccount(userAccount)
                if (SystemUtils.isDebugOrAlpha()) {
                    logManager.setLoggingFileEnabled(true)
                }
            }
        }
        val job = WorkerJob.Builder().runnable(jobRunnable).build()
        mRequestAccTaskId = job.id
        performJob(job)
    }

    /**
     * True while either account job is pending; an empty string counts the same as null.
     */
    override fun isAccountRequestInProgress(): Boolean {
        return !TextUtils.isEmpty(mRequestAccTaskId)
    }

    /**
     * Reloads through the SIP converter when nothing is cached or the cached account has no SIP
     * password, and it replaces the cache with that result even when the result is null.
     */
    override fun getCurrentAccountSip(): AccountModel? {
        if (mCurrentAccount == null || TextUtils.isEmpty(mCurrentAccount!!.sipPassword)) {
            val account = getCurrentAccountForceRequest(AccountConverterSip())
            synchronized(this) { mCurrentAccount = account }
        }
        return mCurrentAccount
    }

    /**
     * Always reads storage and never touches the cache, so each call returns a fresh object.
     */
    override fun getCurrentAccountFullCredentials(): AccountModel? = getCurrentAccountForceRequest(AccountConverterFullCredentials())

    /**
     * Selects accounts whose active flag is stored as DatabaseUtils.toInt(true). The first active
     * account is returned with its DIDs loaded, and null is returned when no account is active.
     */
    private fun getCurrentAccountForceRequest(converter: IDbModelConverter?): AccountModel? {
        val fields: MutableMap<String, String> = HashMap()
        val convertedTrue = DatabaseUtils.toInt(true)
        fields["account_active"] = convertedTrue.toString()
        val accounts = (ServiceManager.getInstance()
                .getManager("model_storage") as ModelStorageManager)
                .getCollectionFiltered(AccountModel(), fields, converter)
        if (CollectionUtils.isNullOrEmpty(accounts)) {
            return null
        }
        val activeAccount = accounts[0] as AccountModel
        prepareDids(activeAccount)
        return activeAccount
    }

    /**
     * Returns the cached account without a storage read. On a cache miss, storage is read outside
     * the lock, and the lock keeps whichever account was cached first, so two racing threads end
     * up returning the same object.
     */
    override fun getCurrentAccount(): AccountModel? {
        if (mCurrentAccount != null) {
            return mCurrentAccount
        }
        val account = getCurrentAccountForceRequest(AccountConverter())
        synchronized(this) {
            if (mCurrentAccount == null) {
                mCurrentAccount = account
            }
        }
        return mCurrentAccount
    }

    /**
     * Changes only the cache; nothing is written to storage.
     */
    override fun setCurrentAccount(account: AccountModel?) {
        mCurrentAccount = account
    }

    fun onLoginAccountReady(newAccount: AccountModel) {
        // We have to update DIDs of this account before we set it as the current
        // account.
        prepareDids(newAccount)
        // We have to save full credentials first because all of the next actions with db should use a full credentials
        updateAccountFullCredentials(newAccount)
        // The cache is replaced only after the DIDs are loaded and the full-credentials write is
        // done, so readers of the cache never see the account before it is stored.
        synchronized(this) { mCurrentAccount = newAccount }
    }

    /**
     * Returns the storage manager's result for a write through the full-credentials converter.
     */
    override fun updateAccountFullCredentials(account: AccountModel?): Boolean {
        val manager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        return manager.storeData(account, AccountConverterFullCredentials())
    }

    /**
     * Writes through AccountConverter, the same converter getCurrentAccount reads with.
     */
    override fun updateAccount(account: AccountModel?): Boolean =
            (ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager).storeData(account, AccountConverter())

    /**
     * Deletes the stored record only; the cached account is left as it is even when it is the same
     * account.
     */
    override fun removeAccount(account: AccountModel?): Boolean {
        val manager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        return manager.deleteData(account)
    }

    /**
     * Reads every stored account with no converter argument, unlike
     * getAllAccountsWithoutCredentials, which passes AccountConverter.
     */
    override fun getAllAccounts(): List<AccountModel> {
        val manager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        val accounts: MutableList<AccountModel> = ArrayList()
        for (mi in manager.getCollection(AccountModel())) {
            accounts.add(mi as AccountModel)
        }
        return accounts
    }

    /**
     * Same as getAllAccounts but read through AccountConverter.
     */
    override fun getAllAccountsWithoutCredentials(): List<AccountModel> {
        val manager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        val accounts: MutableList<AccountModel> = ArrayList()
        for (mi in manager.getCollection(AccountModel(), AccountConverter())) {
            accounts.add(mi as AccountModel)
        }
        return accounts
    }

    /**
     * Clears the cached account after the base release, so the next getCurrentAccount reloads from
     * storage. The pending job ids are left as they are.
     */
    override fun release(): Boolean {
        super.release()
        mCurrentAccount = null
        return true
    }

}
