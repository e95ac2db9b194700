/*
 * Backs a settings screen that lists preference entries keyed by string constants, each described
 * by a PrefVO with visibility and click flags. The same map is published through prefLiveData when
 * the view model is created and again after every change. Creation also loads the profile entry on
 * the IO dispatcher and starts two collectors on the feature manager's flows that switch the block
 * list and messaging templates entries on or off. The PrefVO objects are changed in place, and
 * every change is made on the main thread before the map is set again. Clicked keys are passed to
 * the view through destinationLiveData.
 */
package com.dortevik.mobile.ui.settings

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.interactors.AccountInteractor
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.pushtoken.PushTokenManager
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.SystemUtils
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.utilities.formatPhoneNumber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoreViewModel : ViewModel(), PreferencesClickHandler {

    private val serviceManager = ServiceManager.getInstance()

    private val accountPreferencesInteractor = AccountPreferencesInteractor.getInstance()

    private val accountInteractor = AccountInteractor()

    /**
     * Looked up from the service manager on every access rather than kept in a field.
     */
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val pushTokenManager get() = serviceManager.getManagerV2("push_token_v2") as PushTokenManager

    private val featureSwitcherManager get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount


    /**
     * The account whose profile was last requested, which onResume compares with the current one
     * to decide whether to reload.
     */
    private var usedAccount: AccountModel? = null

    /**
     * Reads the flags flow's value at the moment of access, so it is only a snapshot when used in
     * preferencesMap.
     */
    private val isMessagingTemplatesEnabled: Boolean get() =
        featureSwitcherManager.getMessagingTemplatesFlags().value.enabled

    /**
     * Read once at construction, and nothing here updates it later.
     */
    private val isVoicemailEnabled: Boolean = Feature.PREFS_VOICEMAIL.isEnabled

    private val prefLiveData = MutableLiveData<Map<String, PrefVO>>()
    private val destinationLiveData = SingleLiveEvent<String>()


    companion object {
        // Resource name for the profile title, formatted with the user's name.
        const val PROFILE = "profile"

        const val PROFILE_KEY = "profile_key"
        const val VOICEMAIL_KEY = "voicemail_key"
        const val NOTIFICATION_KEY = "notifications_key"
        const val BLOCKLIST_KEY = "blocklist_key"
        const val DEVICE_KEY = "device_key"
        const val HELP_KEY = "help_key"
        const val LEGAL_KEY = "legal_key"
        const val PUSH_NOTIFICATIONS_VERIFY_KEY = "push_notifications_verify"
        const val PUSH_NOTIFICATIONS_CONSOLE_KEY = "push_notifications_console"
        const val SOUNDS_KEY = "sounds_key"
        const val LANGUAGES_KEY = "languages_key"
        const val VOTE_KEY = "vote_feature_key"
        const val MESSAGING_TEMPLATES_KEY = "messaging_templates_key"
        const val CALLING_KEY = "calling_key"
        const val DO_NOT_DISTURB_KEY = "do_not_disturb_key"
        const val VERSION_KEY = "version"
        const val APPLICATION_KEY = "application_key"

        // Resource name for the version title, with the same string as VERSION_KEY.
        const val VERSION = "version"

    }

    /**
     * This must stay below isVoicemailEnabled, because property initializers run in declaration
     * order and moving it up would read false. Each isEnabled is a snapshot taken at construction.
     * Only the block list and messaging templates entries are updated afterwards by the
     * collectors. Languages is shown only on API 33 and above. Application starts disabled.
     */
    internal val preferencesMap = mapOf(
        PROFILE_KEY to PrefVO(
            isClickable = true
        ),
        MESSAGING_TEMPLATES_KEY to  PrefVO(
            isEnabled = Feature.MESSAGING_TEMPLATES.isEnabled && isMessagingEnabled() && isMessagingTemplatesEnabled,
            isClickable = true
        ),
        DO_NOT_DISTURB_KEY to PrefVO(
            isClickable = true,
            drawableVisible = true
        ),
        VOTE_KEY to PrefVO(
            isEnabled = Feature.VOTE_ON_NEXT_FEATURES.isEnabled,
            isClickable = true,
            drawableVisible = true
        ),
        CALLING_KEY to PrefVO(isClickable = true),
        VOICEMAIL_KEY to PrefVO(isEnabled = isVoicemailEnabled, isClickable = true),
        NOTIFICATION_KEY to PrefVO(isEnabled = isMessagingEnabled(), isClickable = true),
        BLOCKLIST_KEY to PrefVO(isEnabled = isBlockListEnabled(), isClickable = true),
        DEVICE_KEY to PrefVO(
            isEnabled = Feature.PREFS_DEVICE_SETTINGS.isEnabled,
            isClickable = true
        ),
        HELP_KEY to PrefVO(isClickable = true),
        LEGAL_KEY to PrefVO(isClickable = true),
        PUSH_NOTIFICATIONS_VERIFY_KEY to PrefVO(isClickable = true),
        PUSH_NOTIFICATIONS_CONSOLE_KEY to PrefVO(
            isEnabled = !SystemUtils.isRelease(),
            isClickable = true
        ),
        VERSION_KEY to PrefVO(
            isClickable = true,
            title = ResourceTextVO(VERSION)
        ),
        SOUNDS_KEY to PrefVO(isEnabled = Feature.CUSTOM_NOTIFICATIONS_SOUNDS.isEnabled, isClickable = true),
        LANGUAGES_KEY to PrefVO(
            isEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
            isClickable = true
        ),
        APPLICATION_KEY to PrefVO(isEnabled = false, isClickable = true)
    )

    /**
     * Runs after preferencesMap is initialised because it comes after it in the class. The map is
     * published first, so observers see every entry before the asynchronous loads finish.
     */
    init {
        prefLiveData.value = preferencesMap
        refreshAccountPreferences()
        subscribeToBlockListFeatureAvailability()
        subscribeToMessagingTemplatesFeatureAvailability()
    }

    internal fun isMessagingEnabled(): Boolean = featureSwitcherManager.isMessagingEnabled().value
    private fun isBlockListEnabled(): Boolean = featureSwitcherManager.isBlockListsEnabled().value

    fun getPrefLiveData() = prefLiveData

    fun getDestinationLiveData() = destinationLiveData

    private fun subscribeToBlockListFeatureAvailability() {
        viewModelScope.launch(Dispatchers.Main) {
            // Keeps the block list entry in sync with the feature availability
            featureSwitcherManager.isBlockListsEnabled().collect { isEnabled ->
                preferencesMap[BLOCKLIST_KEY]?.isEnabled = isEnabled
                // Setting the same map instance again makes observers re-read the changed entry,
                // because LiveData notifies on every set without comparing values.
                prefLiveData.value = preferencesMap
            }
        }
    }

    private fun subscribeToMessagingTemplatesFeatureAvailability() {
        viewModelScope.launch(Dispatchers.Main) {
            // Keeps the messaging templates entry in sync with the feature flags
            featureSwitcherManager.getMessagingTemplatesFlags().collect { flags ->
                preferencesMap[MESSAGING_TEMPLATES_KEY]?.isEnabled =
                    Feature.MESSAGING_TEMPLATES.isEnabled && isMessagingEnabled() && flags.enabled
                prefLiveData.value = preferencesMap
            }
        }
    }


    fun onResume() {
        // Reloads only when the account has changed, compared with AccountModel equality, so an
        // ordinary resume does not fetch again.
        if (usedAccount != currentAccount) {
            refreshAccountPreferences()
        }
    }

    override fun handlePreferenceClick(key: String) {
        // Only passes the key on, and the observer decides where to navigate.
        destinationLiveData.value = key
    }

    fun verifyingPushNotifications() {
        pushTokenManager.verifyTokenRegistration()
    }

    private fun refreshAccountPreferences() {
        viewModelScope.launch(Dispatchers.IO) {
            // Recorded before the load, so a failed load is not retried on resume unless the
            // account changes.
            usedAccount = currentAccount
            updateAccountPreferences()
        }
    }

    private suspend fun updateAccountPreferences() {
        val profileResult = accountPreferencesInteractor.getProfilePreferences()
        // Any non-success result leaves the profile entry's previous title and summary in place.
        if (profileResult is Result.Success) {
            // Computed on the IO dispatcher before switching to the main thread.
            val companyNumber = prepareCompanyNumber()
            withContext(Dispatchers.Main) {
                preferencesMap[PROFILE_KEY]?.apply {
                    title = ResourceTextVO(
                        resName = PROFILE,
                        formatValue = profileResult.data?.name.orEmpty()
                    )
                    summary = companyNumber
                }

                // The map is updated and published on the main thread, as the collectors do.
                prefLiveData.value = preferencesMap
            }
        }
    }

    private fun prepareCompanyNumber(): String {
        val number = accountInteractor.companyNumber
        // A number that fails validation is shown exactly as returned by the interactor.
        return if (ContactUtils.isValidNumber(number)) {
            number.formatPhoneNumber()
        } else {
            number
        }
    }

}
