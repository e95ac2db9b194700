/*
 * Holds two user choices as observable flows: Do Not Disturb state and the primary messaging type.
 * Both setters emit from an IO coroutine, so collectors receive new values asynchronously. init
 * seeds both values from the current account and a stored preference. After onCleared cancels the
 * scope, the setters no longer deliver anything.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.managers.interfaces.MessagingType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class UserChoiceFeatureManager() : IManager {

    /**
     * replay = 1 lets a late collector receive the most recent DND value.
     */
    private val dndTurnedOnFlow = MutableSharedFlow<Boolean>(replay = 1)

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    fun isDndTurnedOn(): Flow<Boolean> = dndTurnedOnFlow

    fun dndTurnOn(isTurnedOn: Boolean) {
        coroutineScope.launch {
            dndTurnedOnFlow.emit(isTurnedOn)
        }
    }

    /**
     * Collectors see Messages until the emit launched from init lands, and emitting an equal value
     * does not notify them again.
     */
    private val primaryMessagingTypeFlow = MutableStateFlow<MessagingType>(MessagingType.Messages)

    fun primaryMessagingChanged(): Flow<MessagingType> = primaryMessagingTypeFlow

    fun changePrimaryMessagingType(type: MessagingType) {
        coroutineScope.launch {
            primaryMessagingTypeFlow.emit(type)
        }
    }

    init {
        val serviceManager = ServiceManager.getInstance()

        val accountManager = serviceManager.getManager("account") as IAccountManager

        // With no current account, DND starts off.
        dndTurnOn(accountManager.currentAccount?.doNotDisturbState ?: false)

        val preferenceManager = serviceManager.getManager("preference") as IPreferenceManager

        // A missing preference defaults to true and gives Messages, and false gives Chat. The
        // account id may be null when passed to preferenceKey.
        val defaultPrimaryMessagingType =
            if (preferenceManager.getBoolean(MessagingType.preferenceKey(accountManager.currentAccount?.accountId), true))
                MessagingType.Messages
            else
                MessagingType.Chat
        changePrimaryMessagingType(defaultPrimaryMessagingType)
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
