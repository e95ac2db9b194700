package com.dortevik.android.asl.home

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.UserChoiceFeatureManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Do-not-disturb of the home screen: the state the user last chose (rolled back when the server
 * refuses it) and the toggle.
 */
class DndInteractor {

    private val userChoiceFeatureManager: UserChoiceFeatureManager
        get() = ServiceManager.getInstance().getManagerV2("user_choice_feature_manager") as UserChoiceFeatureManager

    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    private val accountPreferencesManager: IAccountPreferencesManager
        get() = ServiceManager.getInstance().getManager("account_prefs") as IAccountPreferencesManager

    /**
     * The account's do-not-disturb state, then the state each time it changes.
     */
    val dndFlow: Flow<Boolean>
        get() = userChoiceFeatureManager.isDndTurnedOn()
            .onStart { emit(accountManager.currentAccount?.doNotDisturbState ?: false) }
            .onEach { lastState = it }

    @Volatile
    private var lastState: Boolean? = null

    /**
     * Switches do-not-disturb to the opposite of the stored state. The new state is announced
     * right away, and the server update follows in the background.
     */
    fun changeDnd() {
        val newState = !(lastState ?: accountPreferencesManager.getDndMode())
        lastState = newState
        userChoiceFeatureManager.dndTurnOn(newState)
        accountPreferencesManager.updateDndMode(newState)
    }

    fun onCleared() {
        lastState = null
    }
}
