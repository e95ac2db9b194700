/*
 * Reports whether a call is active by combining the call manager's GSM flag with its other
 * active-call flag. It also pushes active or inactive updates from the call-session flow to a
 * callback. The call manager is looked up from ServiceManager under "call" on every use.
 * Collection runs in a main-thread supervisor scope that lasts until onCleared cancels it.
 */
package com.dortevik.android.asl.v2.call

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.sip.activeCall
import com.dortevik.android.asl.utils.ASLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActiveCallInteractor {

    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal fun getCallManager(): ICallManager {
        return ServiceManager.getInstance().getManager("call") as ICallManager
    }

    fun isActiveCallExists(isPhonePermissionGranted: Boolean): Boolean {
        val result = isActiveGsmCall(isPhonePermissionGranted) || getCallManager().isActiveOomaCall
        return result
    }

    /**
     * Each call launches another collector. The callback runs on the main thread for every emitted
     * session list.
     */
    fun subscribeToActiveCallState(action: (Boolean) -> Unit) {
        ASLog.d("ActiveCallInteractor subscribeToCallState")
        coroutineScope.launch {
            getCallManager().callSessionsFlow.collect {
                val active = it.activeCall() != null
                action(active)
            }
        }
    }

    fun onCleared() {
        coroutineScope.cancel()
    }

    fun getActiveCall() = getCallManager().activeCall

    private fun isActiveGsmCall(isPhonePermissionGranted: Boolean): Boolean {
        return if (isPhonePermissionGranted)
            getCallManager().isActiveGSMCall
        else
            false
    }
}
