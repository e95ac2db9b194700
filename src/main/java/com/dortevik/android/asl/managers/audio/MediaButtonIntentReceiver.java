/*
 * Turns a headset hook or play/pause key release into a call action. onReceive narrows the
 * broadcast to one such key event and asks the "call" manager from ServiceManager whether a call
 * is in progress. It then uses findRingingCall over that manager's call list to choose between
 * picking up and ending. No state is kept between broadcasts.
 */
package com.dortevik.android.asl.managers.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.sip.models.CallInfoContaiter;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.callmanager.CallState;
import com.dortevik.callmanager.CallType;

import java.util.List;

/**
 * Headset button (hook or play/pause) registered by BluetoothHelper as the media button receiver.
 * A press answers a ringing call; with no call ringing it ends the active call.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "MediaButtonIntentReceiver: ";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the release of a single press acts, so a long press is not taken twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP || event.getRepeatCount() > 0) {
            return;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return;
        }

        ICallManager callManager = (ICallManager) ServiceManager.getInstance().getManager("call");
        // With no call manager or no call in progress it returns before abortBroadcast, so other
        // receivers still get the key.
        if (callManager == null || !callManager.isActiveOomaCall()) {
            return;
        }

        CallInfoContaiter ringingCall = findRingingCall(callManager.getCalls());
        if (ringingCall != null) {
            ASLog.d(LOG_TAG + "answering ringing call " + ringingCall.getCallId());
            callManager.pickUp(ringingCall.getCallId());
        } else {
            ASLog.d(LOG_TAG + "ending active call");
            callManager.endCall();
        }
        // The broadcast is stopped only after a call was acted on, and only when it is ordered, so
        // later receivers do not also handle this press.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * The first incoming call still in NEW or CONNECTING, in list order; null entries and entries
     * without call info are skipped, and a null or empty list gives null. E.g. [outgoing
     * CONNECTING, incoming NEW] returns the second entry.
     */
    private static CallInfoContaiter findRingingCall(List<CallInfoContaiter> calls) {
        if (calls == null) {
            return null;
        }
        for (CallInfoContaiter call : calls) {
            if (call == null || call.getCallInfo() == null) {
                continue;
            }
            CallState state = call.getCallInfo().getCallState();
            if (call.getCallInfo().getCallType() == CallType.INCOMING
                    && (state == CallState.NEW || state == CallState.CONNECTING)) {
                return call;
            }
        }
        return null;
    }
}
