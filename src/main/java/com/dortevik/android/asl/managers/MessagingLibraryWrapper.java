package com.dortevik.android.asl.managers;

import android.content.Context;

import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.messaging.BulkCampaign;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.MessagingManagerWrapper;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IMessagingLibraryWrapper over the native messaging store (MessagingManagerWrapper).
 *
 * The native store is one per process: it is loaded and initialised by the first init and stays
 * up. It calls back a single listener, which hands each callback to every MessagingListener
 * registered through init and not yet removed through release. Its log events go to the
 * "logger" manager.
 */
class MessagingLibraryWrapper implements IMessagingLibraryWrapper {

    /**
     * Name passed to System.loadLibrary: lib{@value}.so on java.library.path.
     */
    static final String LIBRARY_NAME = "messaging";

    /**
     * Folder under the app's files dir where the native store keeps its data.
     */
    private static final String STORAGE_FOLDER = "messaging";

    /**
     * How many pinned threads the store keeps (MessagingManager refuses to pin more than 5).
     */
    private static final int NUM_OF_PINNED_THREADS = 5;

    private static final List<MessagingListener> sListeners = new CopyOnWriteArrayList<>();

    private static boolean sLibraryLoaded;
    private static boolean sInitialized;

    private static final MessagingManagerWrapper.MessagingListener sNativeListener =
            new MessagingManagerWrapper.MessagingListener() {
                @Override
                public void onMustReinit() {
                    for (MessagingListener listener : sListeners) {
                        listener.onMustReinit();
                    }
                }

                @Override
                public void onMessagesChanged(List<ThreadIdentifier> threads) {
                    for (MessagingListener listener : sListeners) {
                        listener.onMessagesChanged(threads);
                    }
                }

                @Override
                public void onMessagesDeliveredReceived(List<String> msgIds) {
                    for (MessagingListener listener : sListeners) {
                        listener.onMessagesDeliveredReceived(msgIds);
                    }
                }

                @Override
                public void onMessagesDeletedReceived(List<Message> messages) {
                    for (MessagingListener listener : sListeners) {
                        listener.onMessagesDeletedReceived(messages);
                    }
                }

                @Override
                public void onMessagesReadByOtherUserReceived(List<ThreadIdentifier> threads) {
                    for (MessagingListener listener : sListeners) {
                        listener.onMessagesReadByOtherUserReceived(threads);
                    }
                }

                @Override
                public void onMessagesNotificationReceived(List<Message> messages) {
                    for (MessagingListener listener : sListeners) {
                        listener.onMessagesNotificationReceived(messages);
                    }
                }
            };

    private static final MessagingManagerWrapper.CLBridge sClBridge = new MessagingManagerWrapper.CLBridge() {
        @Override
        public void addCustomClJsonNative(long ptr) {
            getLogger().addNativeLogEvent(ptr);
        }

        @Override
        public boolean isDetailedLogsEnabled() {
            return getLogger().isDetailedLogsEnabled();
        }
    };

    private static ILoggerManager getLogger() {
        return (ILoggerManager) ServiceManager.getInstance().getManager("logger");
    }

    /**
     * Registers the listener and, the first time, loads and initialises the native store. A
     * failure is logged and the next init tries again.
     */
    @Override
    public void init(Context context, final MessagingListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
        synchronized (MessagingLibraryWrapper.class) {
            if (sInitialized) {
                return;
            }
            if (!sLibraryLoaded) {
                try {
                    System.loadLibrary(LIBRARY_NAME);
                    sLibraryLoaded = true;
                } catch (UnsatisfiedLinkError e) {
                    ASLog.e("MessagingLibraryWrapper: unable to load lib" + LIBRARY_NAME, e);
                    return;
                }
            }
            File storage = new File(context.getFilesDir(), STORAGE_FOLDER);
            if (!storage.isDirectory() && !storage.mkdirs()) {
                ASLog.e("MessagingLibraryWrapper: unable to create " + storage);
                return;
            }
            int result = MessagingManagerWrapper.init(storage.getAbsolutePath(), sNativeListener, sClBridge,
                    NUM_OF_PINNED_THREADS);
            if (result != 0) {
                ASLog.e("MessagingLibraryWrapper: init failed: " + result);
                return;
            }
            sInitialized = true;
        }
    }

    @Override
    public void release(MessagingListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public long processPayload(String payload, boolean isDelivery) {
        return MessagingManagerWrapper.processPayload(payload, isDelivery);
    }

    @Override
    public long processPayload(String payload, boolean isDelivery, ThreadIdentifier threadIdentifier) {
        return MessagingManagerWrapper.processPayload(payload, isDelivery, threadIdentifier);
    }

    @Override
    public void setErrorRetryState(String earliestLastMessageSeen, ThreadIdentifier earliestLastRemoteChannelSeen) {
        MessagingManagerWrapper.setErrorRetryState(earliestLastMessageSeen, earliestLastRemoteChannelSeen);
    }

    @Override
    public void setLocalNumber(String localNumber) {
        MessagingManagerWrapper.setLocalNumber(localNumber);
    }

    @Override
    public List<Message> getPendingMessages() {
        return MessagingManagerWrapper.getPendingMessages();
    }

    @Override
    public List<Message> getPendingDeleteMessages() {
        return MessagingManagerWrapper.getPendingDeleteMessages();
    }

    @Override
    public List<Message> getUnreadMessagesForThread(ThreadIdentifier threadIdentifier) {
        return MessagingManagerWrapper.getUnreadMessagesForThread(threadIdentifier);
    }

    @Override
    public void deleteMessagesWithClientIds(List<String> messages) {
        MessagingManagerWrapper.deleteMessagesWithClientIds(messages);
    }

    @Override
    public void deleteMessages(List<String> messages) {
        MessagingManagerWrapper.deleteMessages(messages);
    }

    @Override
    public List<Message> getErrorRetryMessages(ThreadIdentifier threadIdentifier) {
        return MessagingManagerWrapper.getErrorRetryMessages(threadIdentifier);
    }

    @Override
    public long getLastUpdateTS() {
        return MessagingManagerWrapper.getLastUpdateTS();
    }

    @Override
    public List<com.dortevik.android.messaging.Thread> getThreadsList(double beforeTs, int limit) {
        return MessagingManagerWrapper.getThreadsList(beforeTs, limit);
    }

    @Override
    public com.dortevik.android.messaging.Thread getThread(ThreadIdentifier withChannelIdentifier) {
        return MessagingManagerWrapper.getThread(withChannelIdentifier);
    }

    @Override
    public int processThreadsPayload(String payload) {
        return MessagingManagerWrapper.processThreadsPayload(payload);
    }

    @Override
    public List<Message> getMessagesForThreadBeforeTs(ThreadIdentifier threadIdentifier, double beforeTs) {
        return MessagingManagerWrapper.getMessagesForThreadBeforeTs(threadIdentifier, beforeTs);
    }

    @Override
    public List<Message> getMessagesForThread(ThreadIdentifier threadIdentifier, double beforeTs, int limit) {
        return MessagingManagerWrapper.getMessagesForThread(threadIdentifier, beforeTs, limit);
    }

    @Override
    public void markThreadsAsRead(List<ThreadIdentifier> threadIdentifier) {
        MessagingManagerWrapper.markThreadsAsRead(threadIdentifier);
    }

    @Override
    public void deleteThreads(List<ThreadIdentifier> threadIdentifier) {
        MessagingManagerWrapper.deleteThreads(threadIdentifier);
    }

    @Override
    public int getUnreadMessagesCount() {
        return MessagingManagerWrapper.getUnreadMessagesCount();
    }

    @Override
    public String getNextStartKeyUnknown() {
        return MessagingManagerWrapper.getNextStartKeyUnknown();
    }

    @Override
    public String getNextStartKeyNoMoreData() {
        return MessagingManagerWrapper.getNextStartKeyNoMoreData();
    }

    @Override
    public String getNextStartKeyForThreads() {
        return MessagingManagerWrapper.getNextStartKeyForThreads();
    }

    @Override
    public String getNextStartKeyForMessages(ThreadIdentifier threadIdentifier) {
        return MessagingManagerWrapper.getNextStartKeyForMessages(threadIdentifier);
    }

    /**
     * MessageSender passes the DID (local number), the thread, the text, the media ids and the
     * client message id, in the order of MessagingManagerWrapper.addMessage.
     */
    @Override
    public void addMessage(String clientThreadId, ThreadIdentifier withChannelIdentifier, String message,
                           List<String> parts, String mediaId) {
        MessagingManagerWrapper.addMessage(clientThreadId, withChannelIdentifier, message, parts, mediaId);
    }

    @Override
    public void addMedia(ThreadIdentifier withChannelIdentifier, MessageMedia mediaItem) {
        MessagingManagerWrapper.addMedia(withChannelIdentifier, mediaItem);
    }

    @Override
    public MessageMedia getMedia(String uuid) {
        return MessagingManagerWrapper.getMedia(uuid);
    }

    @Override
    public List<MessageMedia> getMediaForThreadId(ThreadIdentifier channelIdentifier) {
        return MessagingManagerWrapper.getMediaForThreadId(channelIdentifier);
    }

    @Override
    public void updateMedia(MessageMedia mediaItem) {
        MessagingManagerWrapper.updateMedia(mediaItem);
    }

    @Override
    public void deleteMediaForThreadId(ThreadIdentifier channelIdentifier) {
        MessagingManagerWrapper.deleteMediaForThreadId(channelIdentifier);
    }

    @Override
    public void deleteMedia(String uuid) {
        MessagingManagerWrapper.deleteMedia(uuid);
    }

    @Override
    public void updateMediaId(String oldUuid, String newUuid) {
        MessagingManagerWrapper.updateMediaId(oldUuid, newUuid);
    }

    @Override
    public List<BulkCampaign> getBulkCampaigns() {
        return MessagingManagerWrapper.getBulkCampaigns();
    }

    /**
     * MessagingManager passes the campaign id, the DID, the recipients, the name, the text, the
     * media ids, the created and modified times, the send delay and the delivered flag, in the
     * order of MessagingManagerWrapper.addBulkCampaign.
     */
    @Override
    public void addBulkCampaign(String campaignId, String uuid, ThreadIdentifier channelIdentifier, String message,
                                String mediaId, List<String> dids, long expiresTs, long validBeforeTs,
                                long validAfterTs, boolean isActive) {
        MessagingManagerWrapper.addBulkCampaign(campaignId, uuid, channelIdentifier, message, mediaId, dids,
                expiresTs, validBeforeTs, validAfterTs, isActive);
    }

    @Override
    public void deleteBulkCampaign(String campaignId) {
        MessagingManagerWrapper.deleteBulkCampaign(campaignId);
    }

    @Override
    public void addPinnedThread(ThreadIdentifier channelIdentifier, Long lastPinnedTime) {
        MessagingManagerWrapper.addPinnedThread(channelIdentifier, lastPinnedTime);
    }

    @Override
    public void deletePinnedThread(ThreadIdentifier channelIdentifier) {
        MessagingManagerWrapper.deletePinnedThread(channelIdentifier);
    }

    @Override
    public List<ThreadIdentifier> getPinnedThreads() {
        return MessagingManagerWrapper.getPinnedThreads();
    }
}
