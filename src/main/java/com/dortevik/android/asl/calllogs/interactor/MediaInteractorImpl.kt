/*
 * Exposes voicemail, fax, chat and recording counters and feature flags by passing through flows
 * from managers that it fetches from the service manager by key. The getter-backed properties look
 * the managers up again on each access, so each call reads whichever manager is registered at that
 * moment. The one derived flow combines two feature flags and is built once, at construction. A
 * coroutine started in init collects connectivity state for as long as its scope lives.
 */
package com.dortevik.android.asl.calllogs.interactor

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICountersManagerObserver
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.network.ConnectivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MediaInteractorImpl : MediaInteractor {
    private val serviceManager = ServiceManager.getInstance()

    /**
     * This scope is not cancelled anywhere in this class, so the collector launched in init keeps
     * running.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        // Keeps the connectivity state observed for the lifetime of this interactor
        coroutineScope.launch {
            connectivityManager.connectivityStateFlow.collect { }
        }
    }

    /**
     * combine emits only after both flags have produced a value; for example, voicemail true with
     * messaging false gives true, while true with true gives false.
     */
    private val includeVoicemailsToRecentFlow: Flow<Boolean> =
        combine(featureManagerObserver.isVoicemailEnabled(), featureManagerObserver.isMessagingEnabled()) { voicemailEnabled, messagingEnabled ->
            voicemailEnabled && !messagingEnabled
        }

    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    private val countersObserver
        get() = serviceManager.getManagerV2("counters_manager") as ICountersManagerObserver

    private val connectivityManager: ConnectivityManager
        get() = serviceManager.getManagerV2("connectivityManager") as ConnectivityManager

    override fun getVoicemailCount(): Flow<Int> = countersObserver.getUnreadVoicemailsCount()

    override fun isVoicemailEnabled(): Flow<Boolean> = featureManagerObserver.isVoicemailEnabled()

    override fun getFaxesCount(): Flow<Int> = countersObserver.getFaxesCount()

    override fun getChatsUnreadCount(): Flow<Long> = countersObserver.getChatsCount()

    override fun getRecordsCount(): Flow<Int> = countersObserver.getRecordsCount()

    override fun isRecordingEnabled(): Flow<Boolean> = featureManagerObserver.isRecordingEnabled()

    override fun isChatsEnabled(): Flow<Boolean> = featureManagerObserver.isChatsEnabled()

    override fun isFaxesEnabled(): Flow<Boolean> = featureManagerObserver.isFaxesEnabled()

    override fun isMessagingEnabled(): Flow<Boolean> = featureManagerObserver.isMessagingEnabled()

    override fun getIncludeVoicemailsToRecentFlow(): Flow<Boolean> {
        return includeVoicemailsToRecentFlow
    }

}
