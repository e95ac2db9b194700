/*
 * Each request becomes a suspending lambda on an unbounded channel, and one coroutine on the main
 * thread runs them strictly one after another. A calls request first awaits the contact lookups
 * for every call and then sends its broadcast. A failing request is logged and the queue moves on
 * to the next one. onCleared closes the queue, cancels the drain and sends one last clear-all
 * directly.
 */
package com.dortevik.android.asl.sip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.CallNotificationController.Companion.ACTION_CALL_NOTIFICATION_CLEAR
import com.dortevik.android.asl.sip.CallNotificationController.Companion.ACTION_CALL_NOTIFICATION_START_INCOMING
import com.dortevik.android.asl.sip.CallNotificationController.Companion.ACTION_CALL_NOTIFICATION_UPDATE
import com.dortevik.android.asl.sip.CallNotificationController.Companion.EXTRA_ACTIVE_CALL
import com.dortevik.android.asl.sip.CallNotificationController.Companion.EXTRA_CALLS_INFO
import com.dortevik.android.asl.sip.CallNotificationController.Companion.EXTRA_CALL_ID
import com.dortevik.android.asl.sip.CallNotificationController.Companion.EXTRA_CONTACTS
import com.dortevik.android.asl.sip.CallNotificationController.Companion.EXTRA_INCEPTION_EXT
import com.dortevik.android.asl.sip.CallNotificationController.Companion.EXTRA_IS_INCOMING
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.utils.ASLog
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.parceler.Parcels

/**
 * Sends the call notification requests to the app's CallNotificationReceiver as broadcasts, with
 * the calls, the active call id and the contacts found for them. Contacts are looked up first, so
 * requests go through one queue and leave in the order they were made: a clear is never overtaken
 * by an update made before it.
 */
class CallNotificationControllerImpl @Inject constructor() : CallNotificationController {

    /**
     * Runs the single drain coroutine; cancelling it in onCleared stops the drain, even in the
     * middle of a lookup.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Unlimited capacity means trySend can only fail after close.
     */
    private val requests = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    /**
     * Looked up on every access, so a request uses whatever manager is registered when it runs.
     */
    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    init {
        coroutineScope.launch {
            // Suspends until a request arrives; requests run in the order they were sent.
            for (request in requests) {
                try {
                    request()
                } catch (e: CancellationException) {
                    // Rethrown so cancellation ends the loop instead of being logged as a failed
                    // request.
                    throw e
                } catch (e: Exception) {
                    // The next queued request still runs.
                    ASLog.w("${LOG_TAG}request failed: $e")
                }
            }
        }
    }

    override fun showIncomingCallNotification(context: Context, calls: List<CallInfoContaiter>, activeCallId: String?) {
        enqueue { sendCallsIntent(context, ACTION_CALL_NOTIFICATION_START_INCOMING, calls, activeCallId) }
    }

    override fun updateCallNotifications(context: Context, calls: List<CallInfoContaiter>, activeCallId: String?) {
        enqueue { sendCallsIntent(context, ACTION_CALL_NOTIFICATION_UPDATE, calls, activeCallId) }
    }

    override fun clearCallNotification(context: Context, isIncoming: Boolean, callId: String) {
        // A clear needs no lookup, but it is still queued so it cannot overtake an update queued
        // before it.
        enqueue {
            context.sendBroadcast(
                Intent(ACTION_CALL_NOTIFICATION_CLEAR)
                    .putExtra(EXTRA_IS_INCOMING, isIncoming)
                    .putExtra(EXTRA_CALL_ID, callId)
            )
        }
    }

    /**
     * A clear without a call id removes both the incoming and the ongoing call notification.
     */
    override fun clearAllCallNotifications(context: Context) {
        enqueue { sendClearAll(context) }
    }

    /**
     * Pending requests are dropped; only the final clear is sent.
     */
    override fun onCleared(context: Context) {
        // Closing first makes any later enqueue log and drop its request instead of queuing it.
        requests.close()
        coroutineScope.cancel()
        // Sent on the caller's thread, because the queue no longer runs.
        sendClearAll(context)
    }

    private fun enqueue(request: suspend () -> Unit) {
        if (requests.trySend(request).isFailure) {
            ASLog.w("${LOG_TAG}enqueue: controller is cleared, request dropped")
        }
    }

    private fun sendClearAll(context: Context) {
        context.sendBroadcast(Intent(ACTION_CALL_NOTIFICATION_CLEAR))
    }

    private suspend fun sendCallsIntent(
        context: Context,
        action: String,
        calls: List<CallInfoContaiter>,
        activeCallId: String?
    ) {
        // Both bundles are keyed by callId.
        val contacts = Bundle()
        val inceptionExtensions = Bundle()
        // Without a finder both bundles stay empty and the calls are still broadcast.
        callManager.contactsFinder?.let { finder ->
            for (call in calls) {
                // Lookups run one call at a time, two per call: with three calls, six suspending
                // lookups finish before the broadcast leaves.
                contacts.putParcelable(call.callId, finder.getRemoteContactForCallId(call))
                val selfContact = finder.getSelfContactForCallId(call)
                // Only extensions are stored, so a call with any other self contact has no key in
                // the inception bundle.
                if (selfContact is Contact.Extension) {
                    inceptionExtensions.putParcelable(call.callId, selfContact)
                }
            }
        }
        // Parcels.wrap makes each call Parcelable; the list keeps the order of calls.
        val wrappedCalls = ArrayList<Parcelable>(calls.map { Parcels.wrap(it) })
        context.sendBroadcast(
            Intent(action)
                .putParcelableArrayListExtra(EXTRA_CALLS_INFO, wrappedCalls)
                .putExtra(EXTRA_ACTIVE_CALL, activeCallId)
                .putExtra(EXTRA_CONTACTS, contacts)
                .putExtra(EXTRA_INCEPTION_EXT, inceptionExtensions)
        )
    }

    private companion object {
        const val LOG_TAG = "CallNotificationController: "
    }
}
