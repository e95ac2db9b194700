/*
 * Turns an incoming Intent into the screen the home screen should open, or null when it should not
 * navigate. An inactive user always gets FINISH, before the action is looked at. Otherwise the
 * action picks a handler. Some handlers only cause side effects, such as cancelling a
 * notification, broadcasting the active call or asking HomeViewModel to show a permission
 * explanation, and then return null. A missing or unknown action falls back to KEYPAD when the
 * keypad preference is set.
 */
package com.dortevik.mobile.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.sip.StateBroadcastHelper
import com.dortevik.mobile.notifications.NotificationsController
import com.dortevik.mobile.ui.home.NavScreenType.CHATS
import com.dortevik.mobile.ui.home.NavScreenType.FAXES
import com.dortevik.mobile.ui.home.NavScreenType.FINISH
import com.dortevik.mobile.ui.home.NavScreenType.HOME_OR_RECENTS
import com.dortevik.mobile.ui.home.NavScreenType.KEYPAD
import com.dortevik.mobile.ui.home.NavScreenType.MESSAGES
import com.dortevik.mobile.ui.home.NavScreenType.MORE
import com.dortevik.mobile.ui.home.NavScreenType.MORE_ROOT_SCREEN
import com.dortevik.mobile.ui.home.NavScreenType.VOICEMAIL
import com.dortevik.mobile.ui.home.intentProcessor.ChatIntentProcessor
import com.dortevik.mobile.ui.home.intentProcessor.MessagingIntentProcessor
import com.dortevik.mobile.ui.settings.MoreFragmentV2
import com.dortevik.mobile.v2.recent.view.RecentFragment

import org.parceler.Parcels

class IntentProcessor {
    fun process(context: Context, intent: Intent, viewModel: HomeViewModel):
            NavDestination? {
        // Checked first, so every intent, whatever its action, ends at FINISH while the user is
        // inactive.
        if (!viewModel.isUserActive) {
            return NavDestination(FINISH)
        }
        val action = intent.action
        val extras = intent.extras
        action?.let {
            // Each matched branch returns from process directly; only unmatched actions reach the
            // keypad fallback below.
            when (action) {
                VIEW_MESSAGING_ACTION -> return processMessagingAction(extras)
                VIEW_CHAT_ACTION -> return processChatAction(extras)
                VIEW_CALL_LOGS_ACTION -> return NavDestination(
                    HOME_OR_RECENTS,
                    RecentFragment.createMissedCallsBundle()
                )
                VIEW_MSG_PREFS_ACTION -> return NavDestination(
                    MORE,
                    MoreFragmentV2.createNeedToShowBundle()
                )
                VIEW_ACTIVE_CALL -> return processActiveCallAction(viewModel, context)
                NEED_SHOW_BLUETOOTH_PERMISSION_EXPLANATION -> return processNeedBluetoothPermissionsExplanation(viewModel)
                VIEW_MORE_TAB_ACTION -> return NavDestination(
                    MORE_ROOT_SCREEN,
                    extras
                )
                VIEW_VOICEMAILS_ACTION -> return processVoicemailAction(context, extras)
                "com.voxter.mobile.VIEW_INBOUND_FAX_ACTION" -> return processFaxAction(extras)
                // Both explanation handlers return null directly, so these actions never fall back
                // to KEYPAD.
                NEED_SHOW_CALL_PERMISSION_EXPLANATION -> return processNeedCallPermissionsExplanation(
                    viewModel
                )
            }
        }
        // Also reached when the intent has no action at all.
        return if (viewModel.isKeypadPreferenceSet()) {
            NavDestination(KEYPAD)
        } else {
            null
        }
    }

    /**
     * Gives an empty string when the bundle is null or has no "vm_box_id" entry.
     */
    private fun getVmBoxId(bundle: Bundle?): String {
        return if (bundle != null) {
            bundle.getString(
                "vm_box_id",
                ""
            )
        } else {
            ""
        }
    }

    private fun processVoicemailAction(context: Context, bundle: Bundle?): NavDestination {
        val vmBoxId: String = getVmBoxId(bundle)
        // The id is passed as read, even when it is empty.
        NotificationsController.cancelUnreadVoicemailsNotification(context, vmBoxId)
        return NavDestination(
            VOICEMAIL,
            RecentFragment.createVoicemailBundle(vmBoxId)
        )
    }

    private fun processNeedCallPermissionsExplanation(viewModel: HomeViewModel): NavDestination? {
        viewModel.needCallPermissionsExplanation()
        return null
    }

    private fun processNeedBluetoothPermissionsExplanation(viewModel: HomeViewModel): NavDestination? {
        viewModel.needBluetoothPermissionsExplanation()
        return null
    }

    private fun processMessagingAction(bundle: Bundle?): NavDestination {
        val extraDestination = bundle?.getString("notification_box_id")
        val unwrap = Parcels.unwrap<HashMap<String, ContactModel>>(bundle?.getParcelable("contacts_with_numbers"))
        MessagingIntentProcessor().checkAndProcessIntentAction(extraDestination, unwrap)
        // Always opens MESSAGES with the original extras, whatever the messaging processor did;
        // unlike chats, there is no failure path.
        return NavDestination(MESSAGES, bundle)
    }

    private fun processChatAction(bundle: Bundle?): NavDestination? {
        val channelId: String? = bundle?.getString("channel_id")
        // Navigation happens only when the chat processor reports success; otherwise no screen is
        // opened.
        val resultSuccess = ChatIntentProcessor().checkAndProcessIntentAction(channelId)

        // The original extras are nested under "bundle_arg" next to a fragment tag, the same shape
        // the fax handler builds.
        val chatBundle = Bundle().apply {
            putString("fragment_tag", "ChatsFragment")
            putBundle("bundle_arg", bundle)
        }
        return if (resultSuccess) {
            NavDestination(CHATS, chatBundle)
        } else {
            null
        }

    }

    /**
     * The incoming extras are wrapped the same way as for chats, and FAXES is always returned.
     */
    private fun processFaxAction(action: Bundle?): NavDestination {
        val bundle = Bundle().apply {
            putString("fragment_tag", "FaxesFragment")
            putBundle("bundle_arg", action)
        }
        return NavDestination(
            FAXES,
            bundle
        )
    }


    private fun processActiveCallAction(viewModel: HomeViewModel, context: Context): NavDestination? {
        val activeCall = viewModel.activeCall
        // With an active call, the call-started broadcast is sent and no screen is opened; without
        // one, this acts like VIEW_CALL_LOGS_ACTION.
        return if (activeCall != null) {
            StateBroadcastHelper.broadcastCallStartedIntent(context, activeCall, true)
            null
        } else {
            NavDestination(
                HOME_OR_RECENTS,
                RecentFragment.createMissedCallsBundle()
            )
        }
    }
}
