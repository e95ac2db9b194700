package com.dortevik.android.asl.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dortevik.android.asl.events.GsmCallEvent;
import com.dortevik.android.asl.managers.ServiceManager;

/**
 * Turns the phone state broadcasts of cellular (GSM) calls into GsmCallEvents: ringing is ARRIVED,
 * off-hook (answered or dialed) is ACCEPTED, idle is ENDED. Repeated states are not posted again.
 */
public class GSMCallStateReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "GSMCallStateReceiver: ";

    private String mLastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // The call shows up as off-hook in the phone state broadcast that follows.
            ASLog.d(LOG_TAG + "outgoing cellular call");
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null || state.equals(mLastState)) {
            return;
        }
        mLastState = state;
        GsmCallEvent.GsmCallState callState;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = GsmCallEvent.GsmCallState.ARRIVED;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = GsmCallEvent.GsmCallState.ACCEPTED;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = GsmCallEvent.GsmCallState.ENDED;
        } else {
            return;
        }
        ASLog.d(LOG_TAG + "cellular call state " + callState);
        ServiceManager.getInstance().getEventBus().post(new GsmCallEvent(callState));
    }
}
