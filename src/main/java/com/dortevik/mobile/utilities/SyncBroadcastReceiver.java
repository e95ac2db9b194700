/*
 * Turns broadcast intents into notification updates. A sync action carries missed-call and
 * voicemail counts, and a cell-call action carries a number to show as an incoming cell call.
 * Other actions are ignored, and notifications are posted with the application context.
 */
package com.dortevik.mobile.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dortevik.mobile.R;
import com.dortevik.mobile.notifications.NotificationsController;

public class SyncBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Sentinel for a missing count extra; because it is negative, neither the show branch nor the
	 * cancel branch runs for it.
	 */
	private final int INVALID_VALUE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.voxter.mobile.SYNC_ACTION".equals(intent.getAction())) {
        	processSyncAction(context, intent);
        } else if ("com.voxter.mobile.CELL_CALL_ACTION".equals(intent.getAction())) {
        	final String phoneNumber = intent.getStringExtra("contact_name");
        	NotificationsController.showIncomingCellCallNotification(context.getApplicationContext(), phoneNumber);
        }
    }

    private void processSyncAction(Context context, Intent intent) {
    	final int missedCalls = intent.getIntExtra("calls_count", INVALID_VALUE);
    	final int unreadVoicemails = intent.getIntExtra("vm_count", INVALID_VALUE);
    	
        final Context applicationContext = context.getApplicationContext();
        if (missedCalls > 0) {
            final String phoneNumber = intent.getStringExtra("contact_name");
            final String anonymous = context.getString(R.string.Anonymous);
            // Only the exact value "Anonymous" is swapped for the localized string; null, empty or
            // any other value passes through unchanged.
            final String text = !TextUtils.isEmpty(phoneNumber) && phoneNumber.equals("Anonymous") ? anonymous : phoneNumber;
            NotificationsController.showMissedCallsNotification(applicationContext, missedCalls, text);
        } else if (missedCalls == 0) {
            NotificationsController.cancelMissedCallsNotification(applicationContext);
        }

        // Voicemail has no cancel branch, so a zero or missing count leaves any existing voicemail
        // notification untouched.
        if (unreadVoicemails > 0) {
            final String mailboxIdvalue = intent.getStringExtra("vm_box_id");
            final String mailboxNamevalue = intent.getStringExtra("vm_box_name");
            NotificationsController.showUnreadVoicemailsNotification(applicationContext, unreadVoicemails, mailboxIdvalue, mailboxNamevalue);
        }
	}
}
