/*
 * Keeps stored messaging notification rows in step with the notifications on screen, and reports
 * each change on the event bus. Most entry points drop empty input on the caller's thread and then
 * queue a background job through performJob. In that job, onJobRun reads or changes rows through
 * the "model_storage" manager and keeps its results in fields of the anonymous job. onJobFinish
 * then posts a MsgNotificationShowEvent or a MsgNotificationDeleteEvent built from those fields.
 * Rows are stored one per message, with box id, thread id, type and message id; the cancel paths
 * group them by (box and thread identifier, type) into sets of message ids.
 */
package com.dortevik.android.asl.managers;

import android.text.TextUtils;
import android.util.Pair;

import com.dortevik.android.asl.events.MsgNotificationDeleteEvent;
import com.dortevik.android.asl.events.MsgNotificationShowEvent;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.MessagingNotificationData;
import com.dortevik.android.asl.models.MessagingNotificationModel;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.NotificationIdentifier;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Has no fields of its own; managers and the event bus are fetched from the ServiceManager
 * singleton each time they are used.
 */
public class MessagingNotificationHelper {

    /**
     * Every job built by performJob carries this group id, whatever its tag.
     */
    private static final String MSG_GET_NOTIFICATIONS_GROUP_ID = "messaging_get_notifications_group";
    /**
     * Each queued job gets one of these tags according to its kind.
     */
    private static final String TAG_CANCEL_NOTIFICATIONS_BY_REMOTE_NUMBERS = "cancel-notifications-by-remote-numbers";
    private static final String TAG_CANCEL_NOTIFICATIONS_BY_DELETED_MSGS = "cancel-notifications-by-deleted-msgs";
    private static final String TAG_SHOW_NOTIFICATIONS = "show-notifications";
    private static final String TAG_DELETE_CANCELLED_NOTIFICATION = "delete-cancelled-notification";
    private static final String TAG_CANCEL_ALL_NOTIFICATIONS = "cancel-all-notifications";

    /**
     * Queues a job that replaces the stored rows for each notification entry with one row per
     * message, then posts a show event. Nothing is queued for a null or empty list.
     */
    void showNotifications(final List<MessagingNotificationData> notificationsData,
                           final HashMap<String, ContactModel> numbersWithContacts) {
        if (CollectionUtils.isNullOrEmpty(notificationsData)) {
            return;
        }

        performJob(new JobRunnable() {

            // Set only once the storage work is done; it stays false when the user session is
            // inactive, so no show event is posted then.
            private boolean isNeedToShowNotificaion = false;

            @Override
            public void onJobRun() {
                // Checked when the job runs, not when it is queued, so a session that ends while
                // the job waits still stops the insert.
                if (!((ILoginManager) ServiceManager.getInstance()
                        .getManager("login")).isUserSessionActive()) {
                    return;
                }
                ModelStorageManager modelStorageManager = (ModelStorageManager) ServiceManager
                        .getInstance().getManager("model_storage");

                // The delete pass uses one model per entry (thread, box, type, empty message id);
                // the insert pass below uses one model per message of each entry, carrying its
                // text and id.
                modelStorageManager.deleteModels(getNotificationModels(notificationsData, false));

                modelStorageManager.insertData(getNotificationModels(notificationsData, true));
                isNeedToShowNotificaion = true;
            }

            @Override
            public void onJobFinish() {
                if (isNeedToShowNotificaion) {
                    // Posts the caller's list and contact map, not the stored models.
                    getEventBus().post(new MsgNotificationShowEvent(notificationsData, numbersWithContacts));
                }
            }
        }, TAG_SHOW_NOTIFICATIONS);
    }

    /**
     * Removes stored rows for deleted messages and works out which notification groups are left
     * with no messages.
     */
    void cancelNotificationsByDeletedMsgs(final List<Message> deletedMessages) {
        if (CollectionUtils.isNullOrEmpty(deletedMessages)) {
            return;
        }

        performJob(new JobRunnable() {

            // Keys of groups that lost their last message id; onJobFinish hands them to the delete
            // event.
            private final List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>
                    notificationsToDelete = new ArrayList<>();
            private boolean isNeedCancelAll = false;

            @Override
            public void onJobRun() {
                final IMessagingSettingsManager messagingSettingsManager =
                        (IMessagingSettingsManager)
                        ServiceManager.getInstance().getManagerV2("messaging_setting_manager");
                boolean isStorageChanged = false;
                // The list is known to be non-empty because of the guard before queuing. The box
                // id comes only from the first message's local number, so every message in the
                // list is matched against that box's rows.
                final String boxId = messagingSettingsManager.getBoxIdByDid(deletedMessages.get(0).getLocalNumber());
                final ArrayList<ModelInterface> localNotifications = getLocalNotifications(boxId);
                // With no stored rows for the box, the job posts a delete event with an empty key
                // list and cancel-all set.
                if (CollectionUtils.isNullOrEmpty(localNotifications)) {
                    isNeedCancelAll = true;
                    return;
                }
                final Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>, Set<String>>
                        notificationsMap = convertFromNotificationsToMap(localNotifications);
                final ArrayList<ModelInterface> rowsToDelete = new ArrayList<>();
                // An explicit iterator lets whole groups be removed while the map is walked;
                // removing through the map itself during the loop would fail with
                // ConcurrentModificationException.
                final Iterator<Map.Entry<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>,
                        Set<String>>> iterator = notificationsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>,
                            Set<String>> entry = iterator.next();
                    final Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType> notificationEntry = entry.getKey();
                    final Set<String> msgIds = entry.getValue();
                    final String threadId = notificationEntry.first.getThreadIdentifier();
                    // A deleted message matches a group when it agrees on thread id and is one of
                    // the group's ids. Type is not compared, so a message id listed under two
                    // types of the same thread affects both groups.
                    for (final Message message: deletedMessages) {
                        final String msgThreadId = message.getThreadId().getId();
                        final String msgId = message.getMsgId();
                        if (threadId.equals(msgThreadId) && msgIds.contains(msgId)) {
                            // While a group holds other ids, only this id and its stored row
                            // leave. The last id removes the whole key instead. For example, a set
                            // {a, b} with a and b deleted goes to {b}, and then the key is
                            // dropped.
                            if (msgIds.size() > 1) {
                                msgIds.remove(msgId);
                                for (final ModelInterface model: localNotifications) {
                                    final MessagingNotificationModel notificationModel = (MessagingNotificationModel) model;
                                    if (threadId.equals(notificationModel.getThreadIdentifier())
                                            && msgId.equals(notificationModel.getMsgId())
                                            && notificationEntry.second == IMessagingManager.MessagingNotificationType
                                            .fromString(notificationModel.getType())) {
                                        // Only rows that agree on thread, message id and type are
                                        // queued for deletion, so the same message id under
                                        // another type of this thread keeps its row.
                                        rowsToDelete.add(model);
                                    }
                                }
                                isStorageChanged = true;
                            } else {
                                notificationsToDelete.add(notificationEntry);
                                iterator.remove();
                                isStorageChanged = true;
                                // Once the group is gone nothing in it can match, so the remaining
                                // deleted messages are skipped for this group.
                                break;
                            }
                        }
                    }
                }
                // Cancel-all is set when no group is left in the map, meaning every stored
                // notification for the box was removed.
                isNeedCancelAll = isNeedToCancelAll(notificationsMap);
                // Rows of ids dropped from groups that still hold others are deleted one by one;
                // groups removed as a whole lose all their rows.
                if (isStorageChanged) {
                    if (!rowsToDelete.isEmpty()) {
                        ((ModelStorageManager) ServiceManager.getInstance().getManager("model_storage"))
                                .deleteModels(rowsToDelete);
                    }
                    for (final Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType> entry:
                            notificationsToDelete) {
                        // deleteNotificationsData filters on box and thread with no type key, so
                        // it selects the thread's rows of every type, not just this group's.
                        deleteNotificationsData(boxId, entry.first.getThreadIdentifier());
                    }
                }
            }

            @Override
            public void onJobFinish() {
                // Posted on every finish, even when no row matched; in that case the list is empty
                // and cancel-all is false because the map still holds groups.
                postNotificationDeleteEvent(notificationsToDelete, isNeedCancelAll);
            }
        }, TAG_CANCEL_NOTIFICATIONS_BY_DELETED_MSGS);
    }

    /**
     * Single-thread form; wraps the identifier in an immutable one-element list.
     */
    public void cancelNotifications(final ThreadIdentifier threadIdentifier, final String boxId) {
        cancelNotifications(Collections.singletonList(threadIdentifier), boxId);
    }

    /**
     * Queues removal of the stored rows for the given threads in one box, then posts which
     * notification groups went away. Nothing is queued when the list is null or empty or boxId is
     * null.
     */
    public void cancelNotifications(final List<ThreadIdentifier> threadIdentifiers, final String boxId) {
        if (CollectionUtils.isNullOrEmpty(threadIdentifiers)) {
            return;
        }

        if (boxId == null) {
            return;
        }

        performJob(new JobRunnable() {

            private final List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>
                    notificationsToDelete = new ArrayList<>();
            private boolean isNeedCancelAll = false;

            @Override
            public void onJobRun() {
                final ArrayList<ModelInterface> localNotifications = getLocalNotifications(boxId);
                if (CollectionUtils.isNullOrEmpty(localNotifications)) {
                    isNeedCancelAll = true;
                    return;
                }
                final Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>, Set<String>>
                        notificationsMap = convertFromNotificationsToMap(localNotifications);
                final Iterator<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>
                        iterator = notificationsMap.keySet().iterator();

                while (iterator.hasNext()) {
                    final Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType> entry =
                            iterator.next();
                    final NotificationIdentifier notificationIdentifier = entry.first;
                    final String notificationThreadId = notificationIdentifier.getThreadIdentifier();
                    // Groups whose identifier names another box are left untouched.
                    if (!notificationIdentifier.getMessagingBoxId().equals(boxId)) {
                        continue;
                    }
                    // A group goes when its thread id equals any requested id; break stops after
                    // the first match because the key is already removed. Example: thread t1 with
                    // types X and Y forms two keys, both are removed, and deleteNotificationsData
                    // then runs twice for t1.
                    for (final ThreadIdentifier threadIdentifier: threadIdentifiers) {
                        if (notificationThreadId.equals(threadIdentifier.getId())) {
                            notificationsToDelete.add(entry);
                            iterator.remove();
                            break;
                        }
                    }
                }
                isNeedCancelAll = isNeedToCancelAll(notificationsMap);
                if (!CollectionUtils.isNullOrEmpty(notificationsToDelete)) {
                    for (final Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType> entry:
                            notificationsToDelete) {
                        deleteNotificationsData(boxId, entry.first.getThreadIdentifier());
                    }
                }
            }

            @Override
            public void onJobFinish() {
                // The event is posted on every finish; a request that matched nothing gives an
                // empty list with cancel-all false.
                postNotificationDeleteEvent(notificationsToDelete, isNeedCancelAll);
            }
        }, TAG_CANCEL_NOTIFICATIONS_BY_REMOTE_NUMBERS);
    }

    /**
     * Queues removal of every stored row for the box and always announces cancel-all.
     */
    public void cancelAllNotifications(final String boxId) {
        performJob(new JobRunnable() {

            private final List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>
                    notificationsToDelete = new ArrayList<>();

            @Override
            public void onJobRun() {
                final ArrayList<ModelInterface> localNotifications = getLocalNotifications(boxId);
                if (CollectionUtils.isNullOrEmpty(localNotifications)) {
                    return;
                }
                final Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>, Set<String>>
                        notificationsMap = convertFromNotificationsToMap(localNotifications);
                // Keys are collected before the delete so the event can name each group that had
                // rows.
                notificationsToDelete.addAll(notificationsMap.keySet());
                final ModelStorageManager modelStorageManager = (ModelStorageManager) ServiceManager
                        .getInstance().getManager("model_storage");
                // Deletes exactly the rows just loaded rather than running a fresh query.
                modelStorageManager.deleteModels(localNotifications);
            }

            @Override
            public void onJobFinish() {
                // Cancel-all is always true here; the list is empty when the box had no stored
                // rows.
                postNotificationDeleteEvent(notificationsToDelete, true);
            }
        }, TAG_CANCEL_ALL_NOTIFICATIONS);
    }

    /**
     * Handles removal of one notification: deletes its stored data by thread, box and type, then
     * checks whether the box has any rows left. An empty thread or box id skips the job.
     */
    public void notificationDeleted(final String threadId, final String boxId, final IMessagingManager.MessagingNotificationType type) {
        if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(boxId)) {
            return;
        }
        performJob(new JobRunnable() {

            private boolean needToCancelAll;

            @Override
            public void onJobRun() {
                final ModelStorageManager modelStorageManager = (ModelStorageManager) ServiceManager
                        .getInstance().getManager("model_storage");
                // The model is built with an empty message id; the cancel paths instead delete the
                // exact rows they loaded.
                modelStorageManager.deleteData(getNotificationModel(threadId, boxId, type));
                final ArrayList<ModelInterface> localNotifications = getLocalNotifications(boxId);
                // Reloaded after the delete so that the emptiness check reflects it.
                needToCancelAll = CollectionUtils.isNullOrEmpty(localNotifications);
            }

            @Override
            public void onJobFinish() {
                if (needToCancelAll) {
                    // Only the cancel-all case is announced, with a null list; when rows remain,
                    // no event is posted.
                    postNotificationDeleteEvent(null, true);
                }
            }
        }, TAG_DELETE_CANCELLED_NOTIFICATION);
    }

    /**
     * Loads the stored notification rows whose box_id filter value equals boxId.
     */
    private ArrayList<ModelInterface> getLocalNotifications(final String boxId) {
        final HashMap<String, String> filter = new HashMap<>();
        filter.put("box_id", boxId);
        return ((ModelStorageManager) ServiceManager
                .getInstance().getManager("model_storage"))
                .getCollectionFiltered(new MessagingNotificationModel(), filter);
    }

    /**
     * Adds a phone_number key to the box filter; deleteNotificationsData passes a thread id as its
     * value.
     */
    private ArrayList<ModelInterface> getLocalNotifications(final String boxId,
                                                            final String phoneNumber) {
        final HashMap<String, String> filter = new HashMap<>();
        filter.put("box_id", boxId);
        filter.put("phone_number", phoneNumber);
        return ((ModelStorageManager) ServiceManager
                .getInstance().getManager("model_storage"))
                .getCollectionFiltered(new MessagingNotificationModel(), filter);
    }

    /**
     * Runs on the calling thread, not as a job; the two cancel jobs call it from inside onJobRun.
     * The filter has no type or message id key.
     */
    void deleteNotificationsData(final String boxId, final String threadId) {
        final ModelStorageManager modelStorageManager = (ModelStorageManager) ServiceManager
                .getInstance().getManager("model_storage");
        modelStorageManager.deleteModels(getLocalNotifications(boxId, threadId));
    }

    /**
     * notificationsToDelete may be null, which is what notificationDeleted passes.
     */
    private void postNotificationDeleteEvent(final List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>> notificationsToDelete,
                                             final boolean needCancelAll) {
        getEventBus().post(new MsgNotificationDeleteEvent(notificationsToDelete, needCancelAll));
    }

    private boolean isNeedToCancelAll(final Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>,
            Set<String>> notificationsMap) {
        // A null map and an empty map both count as nothing left for the box.
        return notificationsMap == null || notificationsMap.isEmpty();
    }

    /**
     * Groups rows into a map from (box and thread identifier, type) to message ids. Example: rows
     * (t1, X, a), (t1, X, b) and (t2, X, c) give (t1, X) -> {a, b} and (t2, X) -> {c}.
     */
    private Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>, Set<String>>
        convertFromNotificationsToMap(final ArrayList<ModelInterface> localNotifications) {

        final Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>, Set<String>>
                notificationsMap = new HashMap<>();

        // A null or empty list gives an empty mutable map, so callers can still test it for
        // emptiness and walk it.
        if (CollectionUtils.isNullOrEmpty(localNotifications)) {
            return notificationsMap;
        }

        for (final ModelInterface entry: localNotifications) {
            final MessagingNotificationModel notificationEntry = (MessagingNotificationModel)entry;
            final String threadId = notificationEntry.getThreadIdentifier();
            final String boxId = notificationEntry.getBoxId();
            final NotificationIdentifier identifier = new NotificationIdentifier(boxId, threadId);
            final IMessagingManager.MessagingNotificationType notificationType =
                    IMessagingManager.MessagingNotificationType.fromString(notificationEntry.getType());
            final String msgId = notificationEntry.getMsgId();

            // The lookup uses a fresh Pair, and android.util.Pair equality compares both parts, so
            // grouping depends on NotificationIdentifier's equals and hashCode. The HashSet drops
            // repeated ids, so two rows with the same message id in one group count once.
            Set<String> msgIds = notificationsMap.get(new Pair<>(identifier, notificationType));
            if (msgIds == null) {
                msgIds = new HashSet<>();
                notificationsMap.put(new Pair<>(identifier, notificationType), msgIds);
            }
            msgIds.add(msgId);
        }
        return notificationsMap;
    }

    /**
     * Reverses the grouping: builds one model per message id for each key, with box, thread and
     * type but no text.
     */
    private ArrayList<MessagingNotificationModel> convertFromMapToNotifications(
            final Map<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>,
                    Set<String>> notificationsMap) {

        final ArrayList<MessagingNotificationModel> notificationModels = new ArrayList<>();
        if (notificationsMap == null || notificationsMap.isEmpty()) {
            return notificationModels;
        }
        for (final Map.Entry<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>, Set<String>> entry:
                notificationsMap.entrySet()) {
            final Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType> notificationEntry = entry.getKey();
            final Set<String> msgIds = entry.getValue();
            final NotificationIdentifier notificationIdentifier = notificationEntry.first;
            final ArrayList<MessagingNotificationModel> resultModel = getNotificationModels(
                    notificationIdentifier.getThreadIdentifier(),
                    notificationIdentifier.getMessagingBoxId(),
                    notificationEntry.second, msgIds);

            if (!CollectionUtils.isNullOrEmpty(resultModel)) {
                notificationModels.addAll(resultModel);
            }
        }

        return notificationModels;
    }

    /**
     * With isSaveMessages true it yields one model per message of each entry; with false, one
     * model per entry with an empty message id. The list must not be null; showNotifications
     * checks this before queuing.
     */
    private ArrayList<MessagingNotificationModel> getNotificationModels(
            final List<MessagingNotificationData> notificationsData,
            final boolean isSaveMessages) {
        final ArrayList<MessagingNotificationModel> models = new ArrayList<>();

        for (final MessagingNotificationData entry : notificationsData) {
            if (isSaveMessages) {
                final String threadId = entry.getThreadIdentifier().getId();
                final String boxId = entry.getBoxId();
                final IMessagingManager.MessagingNotificationType messagingNotificationType = entry.getMessagingNotificationType();
                models.addAll(getNotificationModels(threadId, boxId, messagingNotificationType, entry.getMessages()));
            } else {
                models.add(getNotificationModel(entry.getThreadIdentifier().getId(), entry.getBoxId(),
                        entry.getMessagingNotificationType()));
            }
        }

        return models;
    }


    /**
     * Copies each message's text and id into a model; a null or empty message list gives an empty
     * list.
     */
    private ArrayList<MessagingNotificationModel> getNotificationModels(
            final String threadIdentifier,
            final String boxId,
            final IMessagingManager.MessagingNotificationType messagingNotificationType,
            final List<Message> messages) {
        final int numberOfMessages = CollectionUtils.isNullOrEmpty(messages) ? 0 : messages.size();
        final ArrayList<MessagingNotificationModel> models = new ArrayList<>(numberOfMessages);
        if (numberOfMessages <= 0) {
            return models;
        }
        // The type string is read once and shared by all models of this entry.
        final String notificationType = messagingNotificationType.getValue();
        for (final Message message : messages) {
            final MessagingNotificationModel model = new MessagingNotificationModel();
            model.setThreadIdentifier(threadIdentifier);
            model.setBoxId(boxId);
            model.setText(message.getText());
            model.setType(notificationType);
            model.setMsgId(message.getMsgId());
            models.add(model);
        }
        return models;
    }

    /**
     * msgIds must not be null, because size() is read first; the models built here carry no text.
     */
    private ArrayList<MessagingNotificationModel> getNotificationModels(
            final String threadIdentifier,
            final String boxId,
            final IMessagingManager.MessagingNotificationType messagingNotificationType,
            final Set<String> msgIds) {
        final ArrayList<MessagingNotificationModel> models = new ArrayList<>(msgIds.size());
        for (final String msgId: msgIds){
            final MessagingNotificationModel model = new MessagingNotificationModel();
            model.setThreadIdentifier(threadIdentifier);
            model.setBoxId(boxId);
            model.setType(messagingNotificationType.getValue());
            model.setMsgId(msgId);
            models.add(model);
        }
        return models;
    }

    /**
     * Builds one model keyed only by thread, box and type; its message id is empty and its text is
     * unset.
     */
    private MessagingNotificationModel getNotificationModel(
            final String threadIdentifier,
            final String boxId,
            final IMessagingManager.MessagingNotificationType messagingNotificationType) {
        final MessagingNotificationModel model = new MessagingNotificationModel();
        model.setThreadIdentifier(threadIdentifier);
        model.setBoxId(boxId);
        model.setType(messagingNotificationType.getValue());
        model.setMsgId("");
        return model;
    }

    /**
     * Wraps the runnable in a WorkerJob with the shared group id and the given tag, then hands it
     * to the job manager's addJobInBackground. Fields that onJobRun writes are read later by
     * onJobFinish of the same runnable.
     */
    private void performJob(final JobRunnable job, final String tag) {
        final WorkerJob workerJob = new WorkerJob.Builder()
                .runnable(job)
                .groupId(MSG_GET_NOTIFICATIONS_GROUP_ID)
                .tags(tag)
                .build();
        ServiceManager.getInstance().getJobManager().addJobInBackground(workerJob);
    }

    /**
     * Package-visible accessor for the ServiceManager event bus that every post in this class goes
     * through.
     */
    EventBus getEventBus() {
        return ServiceManager.getInstance().getEventBus();
    }
}
