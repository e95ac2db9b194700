/*
 * Exposes messaging-box notification preferences to the UI by collecting the settings manager's
 * box-state flow from init and mapping each status onto a NotificationPreferencesState posted to
 * LiveData. Managers are looked up from the ServiceManager singleton on every access rather than
 * held in fields. Refresh requests toggle a loading flag and fire a one-shot error event on
 * failure, while preference changes are chained through a stored job so each waits for the one
 * before it.
 */
package com.dortevik.mobile.ui.settings.notifications.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxesState
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.notify
import com.dortevik.mobile.viewmodelutils.postValue

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * It listens to [MessagingBoxesState] and translates it to
 * [NotificationPreferencesState]
 */
class NotificationPreferencesViewModel : ViewModel() {

    /**
     * Latest change request; each new request joins it before sending, so changes reach the
     * manager in call order.
     */
    private var updatePreferencesJob: Job? = null

    /**
     * Stays Initial until the collected flow posts something else.
     */
    val messagingBoxesState: LiveData<NotificationPreferencesState> =
        MutableLiveData<NotificationPreferencesState>(NotificationPreferencesState.Initial)
    val loadingState: LiveData<Boolean> = MutableLiveData(false)
    val error = SingleLiveEvent<Unit>()

    val boxIdPrefix: String?
        get() = currentAccount?.accountId

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    internal val messagingSettingsManager: IMessagingSettingsManager
        get() = serviceManager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    init {
        // Collection lasts as long as viewModelScope and stops when the ViewModel is cleared.
        viewModelScope.launch {
            messagingSettingsManager
                .getBoxesState()
                .collect { state ->
                    ASLog.d("NotificationPreferencesViewModel: init: collect boxesState = $state")
                    when (state.didStatus) {
                        DidsWithStatus.DidStatus.NOT_INITIALIZED -> {
                            messagingBoxesState.postValue(NotificationPreferencesState.Initial)
                        }
                        DidsWithStatus.DidStatus.SUCCESS -> {
                            // A SUCCESS with null or empty boxes posts nothing, so observers keep
                            // the previous state.
                            state.boxes?.let { boxes ->
                                if (boxes.isNotEmpty()) {
                                    messagingBoxesState.postValue(
                                        NotificationPreferencesState.Success(
                                            boxes,
                                            boxes.extractBoxCategoriesInfo()
                                        )
                                    )
                                }
                            }
                        }
                        else -> {
                            // Every status other than NOT_INITIALIZED and SUCCESS becomes Error.
                            messagingBoxesState.postValue(NotificationPreferencesState.Error)
                        }
                    }
                }
        }
    }

    /**
     * Makes request to get all messaging boxes preferences
     */
    fun getBoxesPreferences() {
        viewModelScope.launch {
            loadingState.postValue(true)
            // Only failure is acted on here; the returned value is otherwise ignored.
            if (messagingSettingsManager.getBoxPreferences(true) is Result.Failure) {
                error.notify()
            }
            loadingState.postValue(false)
        }
    }

    /**
     * Change coworkers or sms preference for messaging box
     * @param boxId - id of the messaging box. Cannot be null
     * @param smsAlerts - sms preference
     * @param coworkersAlerts - coworkers preference
     */
    fun changeBoxesPreferences(
        boxId: String,
        smsAlerts: Boolean? = null,
        coworkersAlerts: Boolean? = null
    ) {
        val previousJob = updatePreferencesJob
        updatePreferencesJob = viewModelScope.launch {
            // The outer job finishes only after its child launch does, so joining it waits for the
            // previous manager call to complete.
            previousJob?.join()
            launch {
                if (messagingSettingsManager.changeBoxPreferences(boxId, smsAlerts, coworkersAlerts) is Result.Failure) {
                    error.notify()
                    // Re-posts the unchanged current value so observers are called again and can
                    // redraw from the state before the failed change.
                    messagingBoxesState.postValue(messagingBoxesState.value)
                }
            }
        }
    }

    /**
     * A list with one shared and one personal box gives (true, true), and all-shared gives (true,
     * false); init only calls this on non-empty lists.
     */
    internal fun List<MessagingBoxDomainModel>.extractBoxCategoriesInfo(): BoxCategoriesInfo {
        val hasSharedBoxes = any { it.isShared }
        val hasPersonalBoxes = any { !it.isShared }
        return BoxCategoriesInfo(hasSharedBoxes, hasPersonalBoxes)
    }
}
