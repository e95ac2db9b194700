/*
 * Decides whether the incoming-call notification screen should stay, close or hand off to the
 * active call screen. The decision runs when the screen starts, and also on each emission of the
 * call manager's call session flow, collected in a coroutine launched at construction. Each time,
 * the current call list is read from the call manager, stripped of null entries and passed to
 * navigateToScreen, which drives the router. The call and audio managers are looked up from the
 * ServiceManager singleton on every access instead of being stored.
 */
package com.dortevik.mobile.v2.call.callincoming.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.sip.isActual
import com.dortevik.android.asl.sip.isRinging
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.v2.call.callincoming.IncomingCallRouter

import javax.inject.Inject

import kotlinx.coroutines.launch

class IncomingCallNotificationViewModel @Inject constructor(
    private val router: IncomingCallRouter,
) : ViewModel() {

    companion object {
        private const val LOG_TAG = "IncomingCallNotificationViewModel:"
    }

    private val serviceManager = ServiceManager.getInstance()

    internal val callManager get() = serviceManager.getManager("call") as ICallManager
    private val mediaManager get() = serviceManager.getManager("audio") as IMediaManager

    init {
        subscribeToCallState()
    }

    fun onScreenStart() {
        navigateToScreen(callManager.calls.orEmpty().filterNotNull())
    }

    /**
     * Returns the media manager's result unchanged; the activity blocks the key's default handling
     * only when this is true.
     */
    fun onKeyVolumePressed(): Boolean {
        return mediaManager.onRingerVolumeChanged()
    }

    private fun subscribeToCallState() {
        ASLog.d("$LOG_TAG subscribeToCallState")

        // The collection is cancelled together with viewModelScope when the view model is cleared.
        viewModelScope.launch {
            // Re-evaluate the screen on every call sessions change
            callManager.callSessionsFlow.collect {
                navigateToScreen(callManager.calls.orEmpty().filterNotNull())
            }
        }
    }

    internal fun navigateToScreen(calls: List<CallInfoContaiter>) {
        ASLog.d("$LOG_TAG navigateToScreen: calls = $calls")

        // Checked in order: an empty list, or one with no actual call, only closes the screen. If
        // some call is actual but none is ringing, the active call screen is opened before this
        // one closes. If some call is actual and some call is ringing, no branch matches and the
        // screen stays.
        when {
            calls.none { it.isActual() } -> {
                ASLog.d("$LOG_TAG navigateToScreen: none isActual(), closeIncomingCallScreen")
                router.closeIncomingCallScreen()
            }
            calls.none { it.isRinging() } -> {
                ASLog.d("$LOG_TAG navigateToScreen: none isRinging(), navigateToActiveCallScreen")
                router.navigateToActiveCallScreen()
                router.closeIncomingCallScreen()
            }
        }
    }
}
