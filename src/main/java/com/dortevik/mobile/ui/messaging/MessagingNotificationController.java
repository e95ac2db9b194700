/*
 * Singleton that turns messaging events from the service event bus into system notifications and
 * cancels them again. init stores the context, builds the image helper and registers for events;
 * it must run before any handler or cancel method that passes the context on. A show event is
 * handled on the posting thread: for each item it checks the login session, looks up contacts for
 * the thread's numbers, and builds a name and avatar through MessagingHelper. It then hands off to
 * the UI thread to post the notification. mActiveThread holds the thread-plus-box key of the open
 * conversation so notifications for it are suppressed, and setActiveMessagingThread and
 * clearActiveMessagingNumber set and clear it.
 */
package com.dortevik.mobile.ui.messaging;

import android.content.Context;
import android.graphics.Bitmap;

import com.dortevik.android.asl.events.DidsChangedEvent;
import com.dortevik.android.asl.events.MsgNotificationDeleteEvent;
import com.dortevik.android.asl.events.MsgNotificationShowEvent;
import com.dortevik.android.asl.managers.MessagingNotificationHelper;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.MessagingNotificationData;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.ThreadUtils;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;
import com.dortevik.mobile.notifications.NotificationsController;
import com.dortevik.mobile.ui.common.contacts.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessagingNotificationController {

    private static final String LOG_TAG = "MessagingNotificationController: ";

    /**
     * Created lazily by getInstance on its first call and never reset in this class.
     */
    private static MessagingNotificationController mInstance;

    public static MessagingNotificationController getInstance() {
        if (mInstance == null) {
            mInstance = new MessagingNotificationController();
        }
        return mInstance;
    }

    private Context mContext;
    /**
     * Key from getThreadAndBoxId for the conversation now on screen, or null; notifications whose
     * key equals it are not shown.
     */
    private String mActiveThread;
    private ImageHelper mImageHelper;

    /**
     * The isRegistered check lets init be called again without a second registration, while the
     * context and image helper are replaced on every call.
     */
    public void init(Context context) {
        mContext = context;
        mImageHelper = new ImageHelper(mContext);
        EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onDidsChangedEvent(DidsChangedEvent didsChangedEvent) {
        NotificationsController.showDidsChangedNotification(mContext, didsChangedEvent.getOldDid(), didsChangedEvent.getNewDid());
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread; contact lookup and
     * bitmap work run there, and only the final post moves to the UI thread.
     */
    @Subscribe
    public void onMsgNotificationShowEvent(MsgNotificationShowEvent event) {
        List<MessagingNotificationData> notificationsData = event.getNotificationsData();
        if (CollectionUtils.isNullOrEmpty(notificationsData)) {
            ASLog.e(LOG_TAG + "received notificationsData list is empty.");
            return;
        }
        processNotifications(notificationsData, event.getNumbersWithContacts());
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onMsgNotificationDeleteEvent(MsgNotificationDeleteEvent event) {
        // Cancels either the listed notifications or all of them, depending on the event's flag.
        NotificationsController.cancelMessagingNotification(mContext, event.getNotifications(), event.isNeedToCancelAll());
    }

    /**
     * Cancels box by box, covering every box id the settings manager returns.
     */
    public void cancelAllMessagingNotifications() {
        IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance().getManagerV2("messaging_setting_manager");
        for (String boxId : messagingSettingsManager.getAllBoxIds()) {
            getNotificationHelper().cancelAllNotifications(boxId);
        }
    }

    public void cancelMessagingNotificationsForBox(String boxId) {
        getNotificationHelper().cancelAllNotifications(boxId);
    }

    public void cancelMessagingNotifications(ThreadIdentifier threadIdentifier, String boxId) {
        getNotificationHelper().cancelNotifications(threadIdentifier, boxId);
    }

    public void cancelDidsChangedNotification() {
        NotificationsController.cancelDidChangedNotification(mContext);
    }

    /**
     * An unknown DID gives a null box id, which clears the active key, and the cancel for this
     * thread is still passed that null box id.
     */
    public void setActiveMessagingThread(ThreadIdentifier threadIdentifier, String didNumber) {
        String boxId = getBoxId(didNumber);
        mActiveThread = boxId != null ? getThreadAndBoxId(threadIdentifier, boxId) : null;
        getNotificationHelper().cancelNotifications(threadIdentifier, boxId);
    }

    public void clearActiveMessagingNumber(ThreadIdentifier threadIdentifier, String didNumber) {
        // With no DID, any active key that contains the thread id is cleared, a substring match
        // that ignores the box. With a DID, only an exact match of thread id plus box id clears
        // it.
        if (mActiveThread != null && mActiveThread.contains(threadIdentifier.getId()) && didNumber == null) {
            mActiveThread = null;
            return;
        }
        String boxId = (didNumber != null ? getBoxId(didNumber) : null);
        String threadId = boxId != null ? getThreadAndBoxId(threadIdentifier, boxId) : null;
        if (mActiveThread != null && mActiveThread.equals(threadId)) {
            mActiveThread = null;
        }
    }

    public void removeNotifications(ArrayList<ThreadIdentifier> thread, String did) {
        getNotificationHelper().cancelNotifications(thread, getBoxId(did));
    }

    void notificationDeleted(String notificationText, String notificationSubText, IMessagingManager.MessagingNotificationType notificationType) {
        getNotificationHelper().notificationDeleted(notificationText, notificationSubText, notificationType);
    }

    /**
     * Login is checked before each item; the first failed check cancels every notification and
     * stops the loop, so the remaining items are dropped.
     */
    private void processNotifications(List<MessagingNotificationData> notificationsData, HashMap<String, ContactModel> numbersWithContacts) {
        for (MessagingNotificationData notificationData : notificationsData) {
            if (!checkIsActiveAndCancelNotificationIfNeeded()) {
                ASLog.e(LOG_TAG + "processNotifications: No need to create the notification.");
                break;
            }
            createNotification(notificationData);
        }
    }

    private void createNotification(MessagingNotificationData notificationData) {
        List<Message> messages = notificationData.getMessages();
        if (CollectionUtils.isNullOrEmpty(messages)) {
            return;
        }

        ThreadIdentifier threadIdentifier = notificationData.getThreadIdentifier();

        IContactsManager contactsManager = (IContactsManager) ServiceManager.getInstance().getManager("contacts");

        // Every remote number starts with a null contact, and the contacts manager fills in
        // matches from the address book and the messaging DIDs.
        HashMap<String, ContactModel> numbers = new HashMap<>();

        for(String number : threadIdentifier.getRemoteNumbers()) {
            numbers.put(number, null);
        }

        Map<String, ContactModel> numbersWithContacts = contactsManager.searchContactsInAddressBookAndMessagingDids(numbers);
        LinkedList<Map.Entry<String, ContactModel>> sortedNumbersList = MessagingHelper.sortContactsMapByValue(numbersWithContacts);
        MessagingContactData contactData = MessagingHelper.createThreadContactData(mContext, numbersWithContacts, sortedNumbersList);

        Bitmap bitMap;

        // Incoming group messages use the avatar of the last message's sender, other group
        // notification types combine the sorted contacts, and one-to-one threads use the first
        // value of the contact map.
        if (MessagingHelper.isGroupThread(threadIdentifier)) {
            if (notificationData.getMessagingNotificationType().equals(IMessagingManager.MessagingNotificationType.INCOMING_MESSAGES)) {

                // The last message in the list is taken as the sender; a number missing from the
                // map gives a null contact.
                String fromNumber = messages.get(messages.size() - 1).getFromNumber();
                ContactModel contact = numbersWithContacts.get(fromNumber);
                bitMap = mImageHelper.getContactBitmap(contact);
            } else {
                List<ContactModel> contacts = MessagingHelper.getListOfSortedContactsFromEntriesList(sortedNumbersList);
                bitMap = mImageHelper.getContactBitmap(mContext, contacts);
            }
        } else {
            ContactModel contact = numbersWithContacts.values().iterator().next();
            bitMap = mImageHelper.getContactBitmap(contact);
        }

        contactData.setBitmap(bitMap);

        showMessagingNotification(notificationData, contactData);
    }

    private void showMessagingNotification(final MessagingNotificationData notificationData, final MessagingContactData contactData) {
        ThreadUtils.performOnUiThread(new Runnable() {

            public void run() {
                // Login is checked again because this runs later, on the UI thread.
                if (checkIsActiveAndCancelNotificationIfNeeded()) {
                    String boxId = notificationData.getBoxId();
                    String receivedThread = getThreadAndBoxId(notificationData.getThreadIdentifier(), boxId);
                    if (!receivedThread.equals(mActiveThread)) {
                        // The key's hashCode is the notification id, so new messages for the same
                        // thread and box reuse one id.
                        NotificationsController.showMessagesNotification(mContext,
                                contactData, notificationData.getMessages(), receivedThread.hashCode(), notificationData.getMessagingNotificationType(), boxId);
                    }
                }
            }
        });
    }

    private MessagingNotificationHelper getNotificationHelper() {
        return ((IMessagingManager) ServiceManager.getInstance().getManager("messaging_manager")).getNotificationHelper();
    }

    /**
     * Returns the session state and, when logged out, cancels notifications in every box as a side
     * effect.
     */
    private boolean checkIsActiveAndCancelNotificationIfNeeded() {
        boolean isLoggedIn = ((ILoginManager) ServiceManager.getInstance().getManager("login")).isUserSessionActive();
        if (!isLoggedIn) {
            ASLog.e(LOG_TAG + "checkIsActiveAndCancelNotificationIfNeeded: We are not logged in. Cancel notifications.");
            cancelAllMessagingNotifications();
        }
        return isLoggedIn;
    }

    /**
     * Plain concatenation with no separator; the result is both the active-thread key and the
     * source of the notification id.
     */
    private String getThreadAndBoxId(ThreadIdentifier threadIdentifier, String boxId) {
        return threadIdentifier.getId() + boxId;
    }

    private String getBoxId(String didNumber) {
        IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance().getManagerV2("messaging_setting_manager");
        return messagingSettingsManager.getBoxIdByDid(didNumber);
    }

}
