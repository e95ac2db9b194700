package com.dortevik.mobile.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.UpdateManager
import com.dortevik.android.asl.managers.interfaces.IBlackholeNotificationsManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.ICountersManagerObserver
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.pushtoken.PushTokenManager
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactData
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import com.dortevik.mobile.viewmodelutils.notify
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * State of the home screen: which screen to open, which tab fills the dynamic bottom slot
 * (Messages when messaging is on, Voicemail otherwise) and the unread badges of the tabs.
 */
class HomeViewModel : ViewModel() {

    /**
     * The item of the fourth bottom slot.
     */
    data class DynamicMenu(val navScreenType: NavScreenType)

    /**
     * A change to one bottom item. A null field leaves that property unchanged.
     */
    data class NavMenuState(
        val navScreenType: NavScreenType,
        val isVisible: Boolean? = null,
        val badgeNumber: Int? = null,
        val isVisibleBadge: Boolean? = null
    )

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager

    private val preferenceManager: IPreferenceManager
        get() = serviceManager.getManager("preference") as IPreferenceManager

    private val featureManager: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    private val countersManager: ICountersManagerObserver
        get() = serviceManager.getManagerV2("counters_manager") as ICountersManagerObserver

    private val pushTokenManager: PushTokenManager
        get() = serviceManager.getManagerV2("push_token_v2") as PushTokenManager

    val showCallPermissionExplanationEvent = SingleLiveEvent<Unit>()
    val showBluetoothPermissionExplanationEvent = SingleLiveEvent<Unit>()

    val destinationLiveData: LiveData<NavDestination> = SingleLiveEvent()
    val dynamicMenuLiveData: LiveData<DynamicMenu> = MutableLiveData()
    val navMenuLiveData: LiveData<NavMenuState> = MutableLiveData()

    private var currentDynamicItemType: NavScreenType = dynamicItemType(isMessagingEnabled())

    init {
        (dynamicMenuLiveData as MutableLiveData).value = DynamicMenu(currentDynamicItemType)
        // With the user in: the refreshes due once after the app restarted (or after the last
        // logout), and the account's event websocket.
        viewModelScope.launch(Dispatchers.IO) {
            UpdateManager.updateIfAppRestarted()
            (serviceManager.getManager("blackhole_notifications") as IBlackholeNotificationsManager).start()
        }
        viewModelScope.launch {
            featureManager.isMessagingEnabled().collect { enabled ->
                val type = dynamicItemType(enabled)
                if (type != currentDynamicItemType) {
                    currentDynamicItemType = type
                    dynamicMenuLiveData.value = DynamicMenu(type)
                }
            }
        }
    }

    /**
     * False once the account is logged out or gone, so the home screen closes.
     */
    val isUserActive: Boolean
        get() = accountManager.currentAccount?.isActive == true

    /**
     * The call in progress, if any.
     */
    val activeCall: CallInfoContaiter?
        get() = callManager.activeCall

    /**
     * True while a number handed over by a dial intent waits for the keypad.
     */
    fun isKeypadPreferenceSet(): Boolean =
        !preferenceManager.getString(DIAL_ACTION_KEY, "").isNullOrEmpty()

    fun getCurrentDynamicItemType(): NavScreenType = currentDynamicItemType

    fun processNavDestination(navDestination: NavDestination) {
        (destinationLiveData as MutableLiveData).value = navDestination
    }

    fun needCallPermissionsExplanation() {
        showCallPermissionExplanationEvent.notify()
    }

    fun needBluetoothPermissionsExplanation() {
        showBluetoothPermissionExplanationEvent.notify()
    }

    /**
     * Remembers the last opened tab, so the next start opens it again.
     */
    fun saveStartScreenType(navScreenType: NavScreenType?) {
        AppConfigStore.setStartDestination(navScreenType)
    }

    /**
     * Opens the details of a contact picked on another screen.
     */
    fun onContactSelected(contact: Contact) {
        val details = DetailsItem(ContactData(contact, null, null), null)
        processNavDestination(NavDestination(NavScreenType.CONTACT_DETAILS, data = details))
    }

    /**
     * Registers the push token again. Returns false when Google Play services are not available
     * for it, so the screen can offer to fix them.
     */
    fun tryToUpdateTokenRegistration(): Boolean {
        val account = accountManager.currentAccount ?: return true
        return pushTokenManager.updateTokenRegistration(account)
    }

    fun onGooglePlayServicesErrorResult() {
        tryToUpdateTokenRegistration()
    }

    /**
     * An account that is no longer active closes the home screen.
     */
    fun onStartScreen() {
        if (!isUserActive) {
            processNavDestination(NavDestination(NavScreenType.FINISH))
        }
    }

    /**
     * Keeps the tab badges in step with the unread counters; runs until the caller's scope ends
     * (the home screen collects it while started).
     */
    suspend fun collectBadges() {
        coroutineScope {
            launch {
                countersManager.getUnreadVoicemailsCount().collect { count ->
                    postBadge(NavScreenType.VOICEMAIL, count)
                }
            }
            launch {
                countersManager.getMissedCallsCount().collect { count ->
                    postBadge(NavScreenType.HOME_OR_RECENTS, count)
                }
            }
        }
    }

    fun onResumeScreen() {
        featureManager.requestUpdate()
    }

    fun onStopScreen() = Unit

    private fun postBadge(type: NavScreenType, count: Int) {
        (navMenuLiveData as MutableLiveData).value = NavMenuState(
            navScreenType = type,
            badgeNumber = count,
            isVisibleBadge = count > 0
        )
    }

    private fun isMessagingEnabled(): Boolean = featureManager.isMessagingEnabled().value

    private fun dynamicItemType(isMessagingEnabled: Boolean) =
        if (isMessagingEnabled) NavScreenType.MESSAGES else NavScreenType.VOICEMAIL

    private companion object {
        const val DIAL_ACTION_KEY = "dial_action"
    }
}
