/*
 * Turns SIP call broadcast intents, chosen by action string, into events on the event bus of the
 * ServiceManager singleton, with some actions also calling the login, call and preference
 * managers. A call state change unwraps the parceled call info, turns an invalid-account failure
 * into a session invalidation and a plain FAILED state, and ends incoming calls when VoIP
 * permissions are missing. Otherwise it posts the state change and, on disconnect, resets the
 * bad-audio flag and posts follow-up events. Packet loss sets that same preference flag to true,
 * so the two actions toggle it.
 */
package com.dortevik.android.asl.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortevik.android.asl.events.AllCallsDisconnected;
import com.dortevik.android.asl.events.CallMediaChangedEvent;
import com.dortevik.android.asl.events.CallPackageLossEvent;
import com.dortevik.android.asl.events.CallStateChangedEvent;
import com.dortevik.android.asl.events.OomaCallStartedEvent;
import com.dortevik.android.asl.events.PermissionNotGrantedCallMissedEvent;
import com.dortevik.android.asl.events.RatingsCounterNeedsToBeUpdEvent;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.android.asl.sip.events.SipDestroyedEvent;
import com.dortevik.android.asl.sip.models.CallInfoContaiter;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.PermissionsChecker;
import com.dortevik.call.CallInfo;
import com.dortevik.callmanager.CallState;
import com.dortevik.callmanager.CallType;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * Processes sip call broadcasts.
 */
public class SipCallBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SipCallBroadcastReceiver: ";
	private Context mContext;

    @Override
	public void onReceive(Context context, Intent intent) {
        // Stored before dispatch because the permission check in processCallStateChangedAction
        // reads mContext rather than its own context parameter.
        mContext = context;
		// A switch on a String calls hashCode on it, so a broadcast with no action throws
		// NullPointerException here; unknown actions fall to default and are ignored.
		switch (intent.getAction()) {
        case "com.voxter.mobile.CALL_STARTED":
            processStartCallAction();
            break;
        case "com.voxter.mobile.CALL_STATE_CHANGED":
            processCallStateChangedAction(context, intent);
            break;
        case "com.voxter.mobile.CALL_MEDIA_CHANGED":
            processMediaStateChangedAction(intent);
            break;
        case "com.voxter.mobile.CALL_TRANSFER_CHANGED":
            processTransferStateChangedAction(intent);
            break;
		case "com.voxter.mobile.PKG_LOSS":
			processPkgLossAction();
			break;
        case "com.voxter.mobile.SIP_STACK_DESTROYED":
            processSipStackDestroyed();
            break;
        default:
			break;
		}
	}

    private void processStartCallAction() {
        ServiceManager.getInstance().getEventBus().post(new OomaCallStartedEvent());
    }

	/**
	 * Processes transfer state changed action.
	 */
    private void processTransferStateChangedAction(Intent intent) {

    }

	/**
	 * Processes media state changed action.
	 */
    private void processMediaStateChangedAction(Intent intent) {
        // A missing extra reads as false, so the event then reports the call as not on hold.
        boolean isOnHold = intent.getBooleanExtra("media_info", false);
        ServiceManager.getInstance().getEventBus().post(new CallMediaChangedEvent(isOnHold));
    }

	/**
	 * Processes call state changed action.
	 */
    private void processCallStateChangedAction(Context context, Intent intent) {

		ASLog.d(LOG_TAG + "Processing call state broadcast...");
		ServiceManager sm = ServiceManager.getInstance();
        EventBus eventBus = sm.getEventBus();

        CallInfoContaiter callInfoContaiter = (CallInfoContaiter) Parcels.unwrap(intent.getParcelableExtra("call_info"));
        CallInfo callInfo = callInfoContaiter.getCallInfo();
        CallState callState = callInfo.getCallState();

		// The invalid-account state is rewritten to FAILED in both the local variable and
		// callInfo, so the log line below and everything after this block see FAILED, not
		// FAILED_INVALID_ACC.
		if (CallState.FAILED_INVALID_ACC == callState) {
			String callId = callInfo.getCallID();
			ASLog.d("CallBroadcastRec, call to " + callId + " FAILED_INVALID_ACC, setting logout");

            ((ILoginManager)sm.getManager("login")).invalidateCurrentSession();

			ASLog.d("CallBroadcastRec, " + callId + " FAILED_INVALID_ACC, setting call state to FAILED");
			callState = CallState.FAILED;
			callInfo.setCallState(callState);

		}
		ASLog.d(LOG_TAG + "processCallStateChangedAction: callID = " + callInfo.getCallID() + ", callState = " + callState);

        ICallManager callManager = (ICallManager)ServiceManager.getInstance().getManager("call");

        // An incoming call without the mandatory VoIP permissions is ended and the method returns
        // early, so no CallStateChangedEvent is posted for that broadcast.
        boolean isIncoming = callInfo.getCallType() == CallType.INCOMING;
        if (isIncoming && !PermissionsChecker.isVoipCallMandatoryPermissionsGranted(mContext.getApplicationContext())) {
            callManager.endCall(callInfo.getCallID());
            ServiceManager.getInstance().getEventBus().post(new PermissionNotGrantedCallMissedEvent());
            return;
        }

        eventBus.post(new CallStateChangedEvent(callInfoContaiter));

        // On disconnect the bad-audio flag set by processPkgLossAction is cleared.
        // AllCallsDisconnected is posted only when the call manager reports no active call. The
        // ratings event needs a positive connection time, so a call that never connected (time 0)
        // posts nothing.
        if (callState == CallState.DISCONNECTED) {
            IPreferenceManager preferenceManager = (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
            preferenceManager.putBoolean("key_bad_audio_need_to_show", false);
            if (!callManager.isActiveOomaCall()) {
                eventBus.post(new AllCallsDisconnected());
			}

            if (callInfoContaiter.getConnectionTime() > 0) {
                eventBus.post(new RatingsCounterNeedsToBeUpdEvent(callInfoContaiter));
            }
        }
	}

    private void processPkgLossAction() {
        IPreferenceManager preferenceManager = (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
        // Set to true here and reset to false when a call disconnects.
        preferenceManager.putBoolean("key_bad_audio_need_to_show", true);
        ServiceManager.getInstance().getEventBus().post(new CallPackageLossEvent());
    }

    private void processSipStackDestroyed() {
        // Posts the shared INSTANCE rather than a new event object.
        ServiceManager.getInstance().getEventBus().post(SipDestroyedEvent.INSTANCE);
    }
}
