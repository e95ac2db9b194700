/*
 * Backs a profile settings screen with one fixed map of PrefVO entries, keyed by preference key.
 * The entries are changed in place, and the same map is posted to prefLiveData after each change.
 * update() fills the entries from account, preference, device and role sources on the IO
 * dispatcher, and a device flow collected from init refreshes the device name whenever it emits.
 * Clicks come in through handlePreferenceClick and become one-shot events that the screen turns
 * into dialogs. onEmailChanged and onDeviceNameChanged write the dialog results back into the map.
 */
package com.dortevik.mobile.ui.settings.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.interactors.AccountInteractor
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.devices.interactor.DevicesInteractor
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.base.ErrorVO
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.settings.PrefVO
import com.dortevik.mobile.ui.settings.PreferencesClickHandler
import com.dortevik.mobile.ui.settings.ResourceTextVO
import com.dortevik.mobile.utilities.formatPhoneNumber
import com.dortevik.mobile.viewmodelutils.notify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ProfileViewModelV2 : ViewModel(), PreferencesClickHandler {

    /**
     * The public constants are string keys exposed to other classes. The private ones index
     * preferencesMap and are matched against the keys that handlePreferenceClick receives.
     */
    companion object {
        const val COMPANY_NUMBER_TITLE = "COMPANY_NUMBER_TITLE"
        const val COMPANY_NAME_TITLE = "COMPANY_NAME_TITLE"
        const val EXTRA_EMAIL_CHANGE_KEY = "EXTRA_EMAIL_CHANGE_KEY"
        const val BUNDLE_CHANGED_EMAIL = "BUNDLE_CHANGED_EMAIL"
        const val PASSWORD_CHANGE_TITLE = "PASSWORD_CHANGE_TITLE"
        const val VOICEMAIL_CHANGE_TITLE = "VOICEMAIL_CHANGE_TITLE"

        private const val NAME_KEY = "pref_name"
        private const val NUMBER_KEY = "pref_number"
        private const val EXTENSION_KEY = "pref_extension"
        private const val EMAIL_KEY = "pref_email"
        private const val DEVICE_NAME_KEY = "pref_device_name"
        private const val CHANGE_PSW_KEY = "pref_change_password"
        private const val LOGOUT_KEY = "pref_logout"
        private const val DIRECT_NUMBERS_KEY = "pref_direct_number"
        private const val FAX_NUMBER_KEY = "pref_fax_number"
        private const val SWITCH_PROFILES_KEY = "pref_switch_profiles"
    }

    private val serviceManager: ServiceManager = ServiceManager.getInstance()
    /**
     * callManager and accountManager are getters, so they are looked up from serviceManager on
     * every access. logger is looked up once, at construction.
     */
    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager
    private val logger: ILoggerManager =
        serviceManager.getManager("logger") as ILoggerManager
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val accountPreferencesInteractor = AccountPreferencesInteractor.getInstance()
    private val accountInteractor = AccountInteractor()

    private val devicesInteractor: DevicesInteractor = DevicesInteractor.getInstance()

    val isIsolatedExtension get() = accountInteractor.isIsolatedExtension

    /**
     * Every post passes the same map instance, so an observer sees the changed entries rather than
     * a new map.
     */
    val prefLiveData: MutableLiveData<Map<String, PrefVO>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val error: SingleLiveEvent<ErrorVO> = SingleLiveEvent()
    val emailDialogLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val deviceNameLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val passChangeDialogLiveData: SingleLiveEvent<Unit> = SingleLiveEvent()
    val switchProfilesEvent = SingleLiveEvent<List<IamRoleDomainModel>>()
    val logoutDialogLiveData: SingleLiveEvent<Unit> = SingleLiveEvent()
    val logoutWhenActiveCallLiveData: SingleLiveEvent<Unit> = SingleLiveEvent()

    /**
     * Filled by updateProfileRoles and handed out when switch profiles is clicked. It stays empty
     * until the first role lookup finishes.
     */
    private var profileRoles: List<IamRoleDomainModel> = emptyList()

    /**
     * Kept so that update() can tell whether a previous run is still active.
     */
    private var updateJob: Job? = null

    /**
     * Once the password entry is enabled, this returns early and the request is not repeated. Only
     * a Success result enables the entry and posts the map; any other result leaves it disabled.
     */
    private fun updateIsPinPassword() {
        if (preferencesMap[CHANGE_PSW_KEY]?.isEnabled == true) {
            return
        }
        when (accountInteractor.requestIsPinPassword()) {
            is Result.Success -> {
                preferencesMap[CHANGE_PSW_KEY]?.isEnabled = true
                prefLiveData.postValue(preferencesMap)
            }
            else -> {}
        }
    }

    fun update() {
        // Runs on IO, so every LiveData write in this chain uses postValue. The steps run one
        // after another, and loading is cleared only after the final post. A call made while an
        // update is still running is skipped.
        if (updateJob?.isActive == true) {
            return
        }
        updateJob = viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            updateIsPinPassword()
            updatePreferences()
            updateDeviceName()
            // When the feature is off, the direct numbers entry keeps its initial hidden state.
            if (Feature.DIRECT_NUMBERS.isEnabled) {
                updateDirectNumbers()
            }
            updateProfileRoles()
            // This single post carries the changes made by updatePreferences, updateDeviceName,
            // updateDirectNumbers and updateProfileRoles, none of which post the map themselves.
            prefLiveData.postValue(preferencesMap)
            loading.postValue(false)
        }
    }

    /**
     * Uses value rather than postValue, so it must be called on the main thread. Keys not listed
     * here, such as name, number, extension, direct numbers and fax, are ignored.
     */
    override fun handlePreferenceClick(key: String) {
        when (key) {
            LOGOUT_KEY -> tryToLogout()
            EMAIL_KEY -> {
                // Pre-fills the email dialog with the current summary, or with an empty string if
                // the entry has none.
                emailDialogLiveData.value = preferencesMap[EMAIL_KEY]?.summary.orEmpty()
                logger.logCSLEventUIAlert("Change Email", "")
                logger.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_CHANGE_EMAIL)
                logger.logCSLEventUIEvent(
                    CLTypes.GaCategory.GA_CAT_PROFILE_EMAIL,
                    CLTypes.GaAction.GA_PROFILE_ATTEMPT
                )
            }
            CHANGE_PSW_KEY -> {
                passChangeDialogLiveData.notify()
                logger.logCSLEventUIAlert("Password", "")
            }
            DEVICE_NAME_KEY -> {
                deviceNameLiveData.value = preferencesMap[DEVICE_NAME_KEY]?.summary.orEmpty()
            }
            SWITCH_PROFILES_KEY -> {
                // This can be an empty list if the roles have not been loaded yet.
                switchProfilesEvent.value = profileRoles
            }
        }
    }

    /**
     * A null value is ignored. postValue makes this callable from any thread.
     */
    fun onEmailChanged(newEmail: String?) {
        newEmail?.let {
            preferencesMap[EMAIL_KEY]?.summary = it
            prefLiveData.postValue(preferencesMap)
        }
    }

    fun onDeviceNameChanged(deviceName: String?) {
        deviceName?.let {
            preferencesMap[DEVICE_NAME_KEY]?.summary = it
            prefLiveData.postValue(preferencesMap)
        }
    }

    /**
     * Only this performs the logout. tryToLogout merely raises the confirmation events that are
     * expected to lead here.
     */
    fun logout() {
        accountInteractor.logout()
    }

    /**
     * A Failure falls back to its cached data. With no data, the list is empty, the text is null,
     * and the entry is hidden with an empty summary. For example, two numbers become two formatted
     * lines joined by a newline, and the entry is made visible.
     */
    private fun updateDirectNumbers() {
        val directNumbersResult = accountInteractor.directNumbers
        val directNumbersData = when (directNumbersResult) {
            is Result.Failure -> directNumbersResult.cachedData
            is Result.Success -> directNumbersResult.data
        }
        val directNumbers = directNumbersData?.ownDirectNumbers.orEmpty()
        val directsNumbersText = prepareDirectsNumbersText(directNumbers)
        preferencesMap[DIRECT_NUMBERS_KEY]?.run {
            summary = directsNumbersText.orEmpty()
            visible = directsNumbersText != null
        }
    }

    /**
     * Success uses fresh data and Failure uses cached data. The entry is shown and clickable only
     * when there are more than one role. For example, one role or null cached data (size taken as
     * 0) hides it.
     */
    private suspend fun updateProfileRoles() {
        val result = accountInteractor.getProfileRoles()
        val roles = when(result) {
            is Result.Success<List<IamRoleDomainModel>> -> {
                result.data
            }
            is Result.Failure<List<IamRoleDomainModel>?> -> {
                result.cachedData
            }
        }
        profileRoles = roles.orEmpty()
        preferencesMap[SWITCH_PROFILES_KEY]?.run {
            val swithcProfilesAvailable = roles?.size ?: 0 > 1
            visible = swithcProfilesAvailable
            isClickable = swithcProfilesAvailable
        }
    }

    /**
     * Called both by update() and by the device flow collector. A Success with a null device still
     * enables the entry, with an empty summary. A Failure posts a generic error and leaves the
     * entry as it was, which is disabled and not clickable until the first success.
     */
    private suspend fun updateDeviceName() {
        when (val result = devicesInteractor.getDevice()) {
            is Result.Success<DeviceDomainModel?> -> {
                preferencesMap[DEVICE_NAME_KEY]?.run {
                    summary = result.data?.name.orEmpty()
                    isEnabled = true
                    isClickable = true
                }
            }
            is Result.Failure -> {
                error.postValue(ErrorVO())
            }
        }
    }

    /**
     * On Success, email is filled and enabled, and name is filled. The fax entry is touched only
     * when its feature is on. It is visible only when faxNumber is non-null, and when null an
     * empty string is what gets formatted. On Failure, a generic error is posted and the entries
     * are left unchanged.
     */
    private suspend fun updatePreferences() {
        when (val result = accountPreferencesInteractor.getProfilePreferences()) {
            is Result.Success<ProfilePreferencesDomainModel> -> {
                preferencesMap[EMAIL_KEY]?.run {
                    summary = result.data?.email.orEmpty()
                    isEnabled = true
                }
                preferencesMap[NAME_KEY]?.summary = result.data?.name.orEmpty()
                if (Feature.FAXES_NUMBERS.isEnabled) {
                    preferencesMap[FAX_NUMBER_KEY]?.run {
                        summary = (result.data?.faxNumber.orEmpty()).formatPhoneNumber()
                        visible = result.data?.faxNumber != null
                    }
                }
            }
            is Result.Failure -> {
                error.postValue(ErrorVO())
            }
        }
    }

    /**
     * A null result, rather than an empty string, tells updateDirectNumbers to hide the entry.
     */
    private fun prepareDirectsNumbersText(directNumbers: List<String>): String? {
        return if (directNumbers.isNotEmpty()) {
            directNumbers.map { it.formatPhoneNumber() }.joinToString("\n")
        } else {
            null
        }
    }

    /**
     * Only numbers that ContactUtils accepts are formatted; any other text is shown as is. It runs
     * once while the map is built, so update() never refreshes it.
     */
    private fun prepareCompanyNumber(): String {
        val companyNumber = accountInteractor.companyNumber
        return if (ContactUtils.isValidNumber(companyNumber)) {
            companyNumber.formatPhoneNumber()
        } else {
            companyNumber
        }
    }

    /**
     * With an active call, a separate event is raised instead of the confirmation dialog. Neither
     * branch logs out.
     */
    private fun tryToLogout() {
        if (callManager.hasActiveCall()) {
            logoutWhenActiveCallLiveData.notify()
        } else {
            logoutDialogLiveData.notify()
            logger.logCSLEventUIAlert("", "Would you really like to logout?")
        }
    }

    /**
     * The map itself is read-only and its keys are fixed, but the PrefVO entries are changed in
     * place. The number summary, the extension and both titles are computed once here, at
     * construction. Most entries start disabled or hidden until update() fills them.
     */
    private val preferencesMap: Map<String, PrefVO> = mapOf(
        NAME_KEY to PrefVO(),
        NUMBER_KEY to PrefVO(
            summary = prepareCompanyNumber(),
            title = ResourceTextVO(
                if (Feature.DIRECT_NUMBERS.isEnabled) {
                    COMPANY_NUMBER_TITLE
                } else {
                    COMPANY_NAME_TITLE
                }
            )
        ),
        EXTENSION_KEY to PrefVO(
            summary = accountInteractor.extensionText
        ),
        EMAIL_KEY to PrefVO(
            isEnabled = false,
            isClickable = Feature.CHANGEABLE_EMAIL.isEnabled
        ),
        DEVICE_NAME_KEY to PrefVO(
            isEnabled = false,
            isClickable = false
        ),
        CHANGE_PSW_KEY to PrefVO(
            isEnabled = false,
            isClickable = true,
            title = ResourceTextVO(
                if (accountManager.currentAccount?.isSso == true) {
                    VOICEMAIL_CHANGE_TITLE
                } else {
                    PASSWORD_CHANGE_TITLE
                }
            )
        ),
        LOGOUT_KEY to PrefVO(
                isClickable = true
        ),
        DIRECT_NUMBERS_KEY to PrefVO(visible = false),
        FAX_NUMBER_KEY to PrefVO(visible = false),
        SWITCH_PROFILES_KEY to PrefVO(visible = false, showArrow = true)
    )

    /**
     * Setting value directly means observers get the initial entries before any update runs. This
     * requires the ViewModel to be built on the main thread.
     */
    init {
        prefLiveData.value = preferencesMap
    }

    /**
     * Subscription on device name change.
     */
    private fun subscribeOnDeviceName() {
        // Launched on the scope's default dispatcher and collected until the ViewModel is cleared.
        // The emitted value is ignored: each emission re-reads the device through updateDeviceName
        // and then posts the map.
        viewModelScope.launch {
            devicesInteractor.getDeviceFlow()
                .collect {
                    updateDeviceName()
                    prefLiveData.postValue(preferencesMap)
                }
        }
    }

    /**
     * Property initializers and init blocks run in the order they appear, so preferencesMap
     * already exists when the collector first calls updateDeviceName.
     */
    init {
        subscribeOnDeviceName()
    }
}
