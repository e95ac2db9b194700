/*
 * Builds and sends the broadcasts that report SIP service and call state: online flag, packet
 * loss, call started, call state, media state and transfer changes, using SipService's action and
 * extra constants. Every sender goes through prepareIntentAndBroadcast, which adds
 * FLAG_ACTIVITY_NEW_TASK and calls sendBroadcast. Call info travels wrapped with Parceler, so
 * receivers read it back with Parcels.unwrap.
 */
package com.dortevik.android.asl.sip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortevik.android.asl.sip.models.CallInfoContaiter;

import org.parceler.Parcels;

public class StateBroadcastHelper {

    public static void sendOnlineStatusBroadcast(Context context, boolean isOnline) {
        Intent stateBroadcastIntent = new Intent(SipService.ACTION_ONLINE_STATE_CHANGED);
        stateBroadcastIntent.putExtra(SipService.EXTRA_IS_ONLINE, isOnline);
        prepareIntentAndBroadcast(context, stateBroadcastIntent);
    }

    public static void broadcastPkgLossIntent(Context context) {
        Intent stateBroadcastIntent = new Intent(SipService.ACTION_PKG_LOSS);
        prepareIntentAndBroadcast(context, stateBroadcastIntent);
    }

    /**
     * One intent serves as both the broadcast and the activity launch. It carries the V2 call URI
     * as its data so an activity matching that action and URI can be started. setFlags replaces
     * any earlier flags with NEW_TASK and SINGLE_TOP; NEW_TASK is required when the context is not
     * an activity, and SINGLE_TOP reuses an instance already on top.
     */
    public static void broadcastCallStartedIntent(Context context, CallInfoContaiter callInfoContaiter, boolean shouldLaunchApp) {
        final Intent stateBroadcastIntent = new Intent(SipService.ACTION_CALL_STARTED, Uri.parse(SipService.URI_CALL_STARTED_V2));
        stateBroadcastIntent.putExtra(SipService.EXTRA_CALL_INFO, Parcels.wrap(callInfoContaiter));
        stateBroadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        prepareIntentAndBroadcast(context, stateBroadcastIntent);
        if (shouldLaunchApp) {
            context.startActivity(stateBroadcastIntent);
        }
    }

    public static void broadcastCallStateIntent(Context context, CallInfoContaiter callInfoContaiter) {
        final Intent stateBroadcastIntent = new Intent(SipService.ACTION_CALL_STATE_CHANGED);
        stateBroadcastIntent.putExtra(SipService.EXTRA_CALL_INFO, Parcels.wrap(callInfoContaiter));
        prepareIntentAndBroadcast(context, stateBroadcastIntent);
    }

    /**
     * The media flag goes under EXTRA_MEDIA_INFO as a boolean.
     */
    public static void broadcastMediaStateIntent(Context context, boolean isActive) {
        final Intent stateBroadcastIntent = new Intent(SipService.ACTION_CALL_MEDIA_CHANGED);
        stateBroadcastIntent.putExtra(SipService.EXTRA_MEDIA_INFO, isActive);
        prepareIntentAndBroadcast(context, stateBroadcastIntent);
    }

    /**
     * Carries no extras; receivers learn only that the transfer state changed.
     */
    public static void broadcastTransferStateIntent(Context context) {
        final Intent stateBroadcastIntent = new Intent(SipService.ACTION_CALL_TRANSFER_CHANGED);
        prepareIntentAndBroadcast(context, stateBroadcastIntent);
    }

    private static void prepareIntentAndBroadcast(Context context, Intent intent) {
        // addFlags keeps any flags set earlier on the intent and adds NEW_TASK to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
}
