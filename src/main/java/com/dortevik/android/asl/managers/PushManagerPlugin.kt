/*
 * Collects messaging pushes and routes each one only after the list of known messaging boxes has
 * been fetched. handleMessagingPush queues a push in the accumulator. The first push while idle
 * launches one IO coroutine that fetches boxes, and pushes arriving before it finishes only join
 * the queue. When the boxes arrive, each push whose local number matches a box goes to process,
 * which forwards it to the messaging manager. Pushes with no matching box are not processed; they
 * trigger one box preference update instead, and the whole queue is cleared. onCleared cancels the
 * scope, so no later fetch can run.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.push.models.BasePushMessageModel
import com.dortevik.android.asl.push.models.MessagingNotificationPushModel
import com.dortevik.android.asl.utils.ContactUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class PushManagerPlugin() {

    private val getServiceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private fun getMessagingManager(): IMessagingManager =
        getServiceManager.getManager("messaging_manager") as IMessagingManager

    private fun getAccountManager(): IAccountManager = getServiceManager.getManager("account") as IAccountManager

    internal fun getMessagingSettingsManager(): IMessagingSettingsManager =
        getServiceManager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager

    private fun getCurrentDid() = getAccountManager().currentAccount?.messagingDID

    private val pushAccumulator = MessagingPushAccumulator()

    inner class MessagingPushAccumulator {
        // True from the launch of a box fetch until its result is handled, so only one fetch is
        // pending at a time.
        private var isInProgress = false
        private val pushQueue = arrayListOf<BasePushMessageModel>()

        @Synchronized
        fun handle(push: BasePushMessageModel) {
            // The push is queued before the in-progress check, so a push arriving during a fetch
            // is still handled by the pending onBoxesReceived.
            pushQueue.add(push)
            if (isInProgress) return
            isInProgress = true
            // Queued pushes are processed once the messaging boxes have been fetched
            coroutineScope.launch {
                onBoxesReceived(getMessagingSettingsManager().getMessagingBoxes())
            }
        }

        @Synchronized
        internal fun onBoxesReceived(boxes: List<MessagingBoxDomainModel>?) {
            // Reset first, so the next push after this batch starts a fresh fetch.
            isInProgress = false
            // A null result counts as no boxes, so every queued push is treated as unmatched.
            val knownBoxes = boxes.orEmpty()
            // For example, with three queued pushes where only the second is unmatched, the first
            // and third are processed and the result is true.
            val areThereNewBoxes = pushQueue.fold(initial = false) { acc, pushItem ->
                if (isPushForAssignedBox(knownBoxes, pushItem.localNumber)) {
                    process(pushItem)
                    acc
                } else {
                    true
                }
            }
            pushQueue.clear()
            if (areThereNewBoxes) getMessagingSettingsManager().updateBoxPreferences()
        }

        private fun isPushForAssignedBox(boxes: List<MessagingBoxDomainModel>, pushLocalNumber: String) =
            boxes.any { ContactUtils.compareNumbers(it.number, pushLocalNumber) }
    }

    /**
     * SupervisorJob keeps a failed fetch from cancelling the scope, so later pushes can still
     * launch.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    var getBoxesJob: Job? = null

    fun handleMessagingPush(push: BasePushMessageModel) {
        pushAccumulator.handle(push)
    }

    fun onCleared() {
        coroutineScope.cancel()
    }

    private fun process(push: BasePushMessageModel) {
        // The current-DID match wins; otherwise a notification push is forwarded only if
        // notifications are enabled for its number, and anything else is ignored.
        when {
            isPushForCurrentDid(push) -> getMessagingManager().processMessagingPush(push.timestamp)
            push is MessagingNotificationPushModel && getMessagingSettingsManager()
                .isEnabledNotificationFor(push.localNumber) -> {
                getMessagingManager().processNotificationMessage(push)
            }
            else -> return
        }
    }

    private fun isPushForCurrentDid(pushModel: BasePushMessageModel): Boolean {
        return ContactUtils.compareNumbers(getCurrentDid(), pushModel.localNumber)
    }
}
