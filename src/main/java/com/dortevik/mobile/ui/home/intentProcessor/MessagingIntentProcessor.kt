/*
 * Works out which messaging box a notification intent points to and tells the caller whether to
 * show the messaging screen or a single thread. checkAndProcessIntentAction resolves a box id and
 * DID pair through getBoxInfo and compares that DID with the current account's. It may then save a
 * different DID and clears the notifications for the screen being opened. Managers are fetched
 * from ServiceManager on every property read, so each call sees the account as it currently is.
 */
package com.dortevik.mobile.ui.home.intentProcessor

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.ThreadIdentifierFactory
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.MessagingNotificationController

class MessagingIntentProcessor {

    private val serviceManager = ServiceManager.getInstance()
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager
    private val messagingSettingsManager: IMessagingSettingsManager
        get() = serviceManager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager

    val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    private val currentDid: String?
        get() = currentAccount?.messagingDID

    fun checkAndProcessIntentAction(notificaitionBoxId: String?, contactsMap: HashMap<String, ContactModel>?): ProcessingType {
        // If the box cannot be resolved, all messaging notifications are cleared and the caller
        // falls back to the messaging screen.
        val boxInfo = getBoxInfo(notificaitionBoxId) ?: run {
            MessagingNotificationController.getInstance().cancelAllMessagingNotifications()
            return ProcessingType.MESSAGING
        }
        val isCurrentBox = isCurrentlySelectedBox(boxInfo.boxNumber)

        // With no contacts there is no thread to open. The whole box's notifications are cleared,
        // and the box's DID is saved if it is not the current one.
        return if (contactsMap.isNullOrEmpty()) {
            MessagingNotificationController.getInstance().cancelMessagingNotificationsForBox(boxInfo.boxId)
            if (!isCurrentBox) MessagingHelper.saveMessagingDid(boxInfo.boxNumber)
            ProcessingType.MESSAGING
        } else {
            // For the current box, a thread opens only after the account's DIDs have loaded with
            // SUCCESS, and otherwise the messaging screen is shown. For another box, its DID is
            // saved before returning THREAD.
            val type = if (isCurrentBox) {
                if (isBoxesLoaded()) ProcessingType.THREAD else ProcessingType.MESSAGING
            } else {
                MessagingHelper.saveMessagingDid(boxInfo.boxNumber)
                ProcessingType.THREAD
            }
            // The thread identifier is built from the contact keys, so only that thread's
            // notifications in this box are cleared.
            MessagingNotificationController.getInstance().cancelMessagingNotifications(ThreadIdentifierFactory.create(contactsMap.keys), boxInfo.boxId)
            type
        }
    }

    // Without a box id, falls back to the current DID and its box.
    private fun getBoxInfo(boxId: String?): BoxInfo? {
        var id = boxId
        val number: String?
        if (id != null) {
            number = messagingSettingsManager.getDidByBoxId(id)
        } else {
            number = currentDid
            if (number != null) {
                id = messagingSettingsManager.getBoxIdByDid(number)
            }
        }
        // Both values must resolve. For example, a box id whose DID lookup returns null makes the
        // whole result null.
        return if (id != null && number != null) BoxInfo(id, number) else null
    }

    private fun isCurrentlySelectedBox(did: String?): Boolean = ContactUtils.compareNumbers(currentDid, did)

    private fun isBoxesLoaded() = currentAccount?.didStatus == DidsWithStatus.DidStatus.SUCCESS

    enum class ProcessingType {
        MESSAGING,
        THREAD
    }
}
