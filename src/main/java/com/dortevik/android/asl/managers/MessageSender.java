/*
 * Sends outbound text and media messages. sendMessages builds PENDING messages with random client
 * IDs and holds them in an in-memory cache keyed by thread. It then schedules a DID-scoped job
 * that writes them to the messaging library and queues a network job in the sender group. That
 * network job asks the delegate whether sending is possible. If so, it runs a blocking chain for
 * each message: fetch the last-update timestamp, post to the web API, then process the payload.
 * Otherwise it marks every message ERROR_RETRY. retryMessages reruns the same chain for eligible
 * ERROR_RETRY messages, and any result step is skipped once the DID is no longer the target.
 */
package com.dortevik.android.asl.managers;

import android.text.TextUtils;

import com.dortevik.android.asl.errorhandling.domain.Error;
import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.executor.JobCallable;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingBridge;
import com.dortevik.android.asl.models.webapi.PostMessageModel;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.ThreadIdentifier;
import com.dortevik.jcc.types.CLTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckReturnValue;

class MessageSender {
    private static final String LOG_TAG = "MessageSender" + ": ";

    private static final String MSG_SENDER_GROUP_ID = "sender_group";

    private static final String TAG_SEND_MESSAGE = "send-message";
    private static final String TAG_SEND_MESSAGES = "send-messages";
    private static final String TAG_SEND_MESSAGE_TO_SERVER = "send-message-to-server";
    private static final String TAG_PROCESS_SEND_MESSAGE_RESULT = "process-send-message-result";
    private static final String TAG_RETRY_MESSAGES = "retry-messages";
    private static final String TAG_SET_ERROR_RETRY_MSGS = "set-error-retry-messages";

    /**
     * processPayload returns this value when a payload cannot be applied. It is also used when the
     * server returned no payload, and both cases set the message to ERROR_RETRY.
     */
    private static final long PAYLOAD_TIMESTAMP_ERROR = 0;

    private IMessagingBridge mMsgBridge;
    private MessagingBridgeUtils mMsgBridgeUtils;

    private IMessagingLibraryWrapper mMessagingLibraryWrapper;
    private MessagesAddedListener mMessagesAddedListener;
    private MessagesSenderDelegate mMessagesSenderDelegate;

    /**
     * Every access synchronizes on the map itself. sendMessages appends to it, and
     * addMessagesLocal removes each message once it is stored, but the thread's emptied list stays
     * in the map.
     */
    private final Map<ThreadIdentifier, List<Message>> mMessagesCache; // messages that are queued for sending, but not yet added to local DB

    //region Lifecycle

    MessageSender(MessagingBridgeUtils messagingBridgeUtils,
                  IMessagingBridge messagingBridge,
                  MessagesAddedListener messagesAddedListener,
                  MessagesSenderDelegate messagesSenderDelegate,
                  IMessagingLibraryWrapper messagingLibraryWrapper) {
        mMsgBridgeUtils = messagingBridgeUtils;
        mMsgBridge = messagingBridge;
        mMessagesAddedListener = messagesAddedListener;
        mMessagesSenderDelegate = messagesSenderDelegate;
        mMessagingLibraryWrapper = messagingLibraryWrapper;
        mMessagesCache = new HashMap<>();
    }

    //endregion

    //region Public methods
    Result<List<Message>> sendMessages(ThreadIdentifier threadIdentifier, String text, List<String> filePaths) {
        // Without a DID there is no local number to send from, so the call fails before any
        // message, cache entry or job is created.
        String didNumber = mMsgBridgeUtils.getDIDNumber();
        if(TextUtils.isEmpty(didNumber)){
            return new Result.Failure<>(Error.UnavailableFeatureError.INSTANCE, null);
        }
        List<Message> message = new ArrayList<>();

        // Each file becomes its own message with empty text, and any text becomes one more message
        // after them. For example, two files plus text give three messages: file, file, text.
        if (!CollectionUtils.isNullOrEmpty(filePaths)) {
            for (String filePath : filePaths) {
                Message msg = generatePendingMessage(didNumber, null, Collections.singletonList(filePath),
                        threadIdentifier, UUID.randomUUID().toString());
                message.add(msg);
            }
        }

        if (!TextUtils.isEmpty(text)) {
            Message msg = generatePendingMessage(didNumber, text, null,
                    threadIdentifier, UUID.randomUUID().toString());
            message.add(msg);
        }

        // The cache is filled inside the provider, so it depends on performDidJob calling it. The
        // returned boolean alone decides Success or Failure. With no files and empty text, an
        // empty list is still scheduled and returned as Success.
        if (mMsgBridge.performDidJob(did -> {
            addToMessagesCache(threadIdentifier, message);

            return createSendMessagesJob(message, did);
        })) {
            return new Result.Success<>(message);
        } else {
            return new Result.Failure<>(Error.UnavailableFeatureError.INSTANCE, null);
        }
    }

    /**
     * Unlike sendMessages, this neither caches nor adds the messages to the library. It only
     * queues the network job with isRetry false and passes restoreJob along to performJob.
     */
    void sendPendingMessages(String didNumber, List<Message> allPendingMessages, WorkerJob restoreJob) {
        if (CollectionUtils.isNullOrEmpty(allPendingMessages)) {
            ASLog.e(LOG_TAG + "sendPendingMessages: pending messages list is empty");
            return;
        }

        sendMessagesToServer(allPendingMessages, didNumber, false, restoreJob);
    }

    void retryMessages(final List<Message> messages) {
        // Whether the retry is scheduled depends on performDidJob accepting the provider. Its
        // boolean result is ignored, so a refused retry gives no signal to the caller.
        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String did) {
                return createRetryMessagesJob(did, messages);
            }
        });
    }

    /**
     * Prepends a snapshot of the thread's cached messages to the list, in the reverse of the order
     * they were cached. For example, cache [A, B] and list [X] give [B, A, X]. The copy is made
     * under the lock, and the caller's list is changed only after the lock is released.
     */
    void addCachedMessagesToList(ThreadIdentifier threadIdentifier, List<Message> messages){
        List<Message> cachedMessages = null;
        synchronized (mMessagesCache) {
            if (!mMessagesCache.isEmpty()) {
                List<Message> cachedMessagesInThread = mMessagesCache.get(threadIdentifier);
                if (!CollectionUtils.isNullOrEmpty(cachedMessagesInThread)) {
                    cachedMessages = new ArrayList<>(cachedMessagesInThread);
                }
            }
        }

        if (!CollectionUtils.isNullOrEmpty(cachedMessages)) {
            Collections.reverse(cachedMessages);
            messages.addAll(0, cachedMessages);
        }
    }

    //endregion

    @CheckReturnValue
    private WorkerJob createRetryMessagesJob(final String did, final List<Message> messages) {
        // Runs as a library job for this DID. It re-adds the eligible messages locally, logs a
        // retry analytics event, and sends them with isRetry true, passing itself as the restore
        // job.
        return mMsgBridgeUtils.createLibraryBuilder(TAG_RETRY_MESSAGES, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        if (CollectionUtils.isNullOrEmpty(messages)) {
                            ASLog.e(LOG_TAG + "retryMessages: messages list is null or empty");
                            return;
                        }

                        // retryMessagesLocal drops messages that are not ERROR_RETRY or are
                        // already pending, so an empty result means nothing needs resending.
                        List<Message> retriedMessages = retryMessagesLocal(messages, did);
                        if (!CollectionUtils.isNullOrEmpty(retriedMessages)) {
                            ((ILoggerManager) ServiceManager.getInstance()
                                    .getManager("logger"))
                                    .logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_MSG_MESSAGE,
                                            CLTypes.GaAction.GA_MSG_RETRY_SEND_ERROR);
                            sendMessagesToServer(retriedMessages, did, true, getWorkerJob());
                        }
                        else {
                            ASLog.d(LOG_TAG + "retryMessages: ignore. Messages are being sent");
                        }
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob createSendMessagesJob(final List<Message> messages, final String did) {
        // The messages are stored in the library first, which also removes them from the cache.
        // Only then is the network job queued, so readers move from the cache to the local store
        // before any send starts.
        return mMsgBridgeUtils.createLibraryBuilder(TAG_SEND_MESSAGE, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        addMessagesLocal(messages, did);

                        sendMessagesToServer(messages, did, false, getWorkerJob());
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob<String> createSendMessageToServerJob(final Message message, final String did, final boolean isRetry, final long lastUpdateTimestamp) {
        // Builds the web API request. The job's result is the server payload, or null when the
        // request threw an IOException or NetworkException, which later leads to ERROR_RETRY.
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_SEND_MESSAGE_TO_SERVER)
                .build(new JobCallable<String>() {

                    // This stays null unless sendMessage returns normally, and onJobFinish returns
                    // it as the job result.
                    private String messagePayload;

                    @Override
                    public void onJobRun() {
                        PostMessageModel model = new PostMessageModel();
                        model.setClientId(message.getClientMsgId());
                        model.setLocalNumber(did);
                        // The thread's remote numbers are converted to the format the messaging
                        // web request expects.
                        model.setRemoteNumbers(PhoneNumberFormatter.getMessagingWebRequestFormatNumbers(message.getThreadId().getRemoteNumbers()));
                        // Empty text is sent as null, so media-only messages, which are built with
                        // empty text, carry no text field.
                        model.setText(getMessageText(message.getText()));
                        model.setMedia(getMediaIds(message.getMedia()));
                        model.setRetry(isRetry);
                        // This is the library's last-update timestamp, fetched right before this
                        // job for this message alone.
                        model.setTimestamp(lastUpdateTimestamp);
                        model.setPostedBy(mMsgBridgeUtils.getUserName());

                        try {
                            WebAPIManager webApiManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            messagePayload = webApiManager.sendMessage(model);
                        } catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                        } catch (NetworkException e) {
                            // Network errors are handed to the bridge handler, and messagePayload
                            // stays null just as it does for an IOException.
                            mMsgBridge.handleNetworkException(e);
                        }
                    }

                    @Override
                    public String onJobFinish() {
                        return messagePayload;
                    }

                    private String getMessageText(String text) {
                        return TextUtils.isEmpty(text) ? null : text;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<Void> createProcessSendMessageResultJob(final String messagePayload, final String clientId, final ThreadIdentifier threadIdentifier) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_PROCESS_SEND_MESSAGE_RESULT)
                .build(new JobCallable<Void>() {

                    @Override
                    public void onJobRun() {
                        // A null payload skips processing and is treated the same as a payload
                        // that processPayload could not apply.
                        long messageId = messagePayload != null ? mMessagingLibraryWrapper.processPayload(messagePayload, true) : PAYLOAD_TIMESTAMP_ERROR;
                        if (messageId == PAYLOAD_TIMESTAMP_ERROR) {
                            // no payload or it could not be processed, need to set error retry state
                            mMessagingLibraryWrapper.setErrorRetryState(clientId, threadIdentifier);
                        }
                    }

                    @Override
                    public Void onJobFinish() {
                        return null;
                    }
                });
    }

    private void addMessagesLocal(final List<Message> messages, final String did) {

        // Distinct threads are collected so the listener gets one call for the whole batch. Each
        // message leaves the cache right after it is added to the library, so it is never both
        // missing and uncached.
        Set<ThreadIdentifier> threadIdentifierSet = new HashSet<>();
        for (Message message : messages) {
            ThreadIdentifier threadIdentifier = message.getThreadId();
            String clientMsgId = message.getClientMsgId();
            mMessagingLibraryWrapper.addMessage(did, threadIdentifier, message.getText(), getMediaIds(message.getMedia()), clientMsgId);
            removeFromMessagesCache(threadIdentifier, clientMsgId);
            threadIdentifierSet.add(threadIdentifier);
        }

        mMessagesAddedListener.onMessagesAdded(threadIdentifierSet);
    }

    private List<Message> retryMessagesLocal(final List<Message> messages, final String did) {

        // threads is deduplicated with contains. The listener is called even when no message
        // qualified, in which case it receives an empty list.
        List<Message> retriedMessages = new ArrayList<>();
        List<ThreadIdentifier> threads = new ArrayList<>();
        List<Message> pendingMessages = mMessagingLibraryWrapper.getPendingMessages();
        for (Message message : messages) {
            if (!needToRetryMessage(pendingMessages, message)) {
                continue;
            }
            ThreadIdentifier threadIdentifier = message.getThreadId();
            mMessagingLibraryWrapper.addMessage(did, threadIdentifier, message.getText(), getMediaIds(message.getMedia()), message.getClientMsgId());
            retriedMessages.add(message);
            if (!threads.contains(threadIdentifier)) {
                threads.add(threadIdentifier);
            }
        }

        mMessagesAddedListener.onMessagesAdded(threads);
        return retriedMessages;
    }

    private void sendMessagesToServer(final List<Message> messages, final String did, final boolean isRetry, final WorkerJob restoreJob) {
        // The tag tells first sends from retries apart in the job queue: retries use the retry
        // tag, first sends the send-messages tag.
        sendMessagesToServer(messages, did, isRetry, restoreJob, isRetry ? TAG_RETRY_MESSAGES : TAG_SEND_MESSAGES);
    }

    private void sendMessagesToServer(final List<Message> messages, final String did, final boolean isRetry, final WorkerJob restoreJob, final String tag) {
        // The network job runs in the sender group, is tagged with the DID, and requires network.
        // restoreJob is given to performJob together with it.
        mMsgBridge.performJob(createMessagingSenderBuilder(tag, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob currentWorker = getWorkerJob();
                        // If the delegate refuses, none of the messages are posted, and all of
                        // them are set to ERROR_RETRY so they can be retried later.
                        if (mMessagesSenderDelegate.isReadyToSendMessages(did, currentWorker)) {
                            for (Message curMessage : messages) {
                                // Each message waits for its own blocking chain before the next
                                // one starts, so messages are posted in list order.
                                sendMessageToServerBlocking(curMessage, did, isRetry, currentWorker);
                            }
                        }
                        else {
                            setMessagesErrorBlocking(messages, did, currentWorker);
                        }
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build(), restoreJob);
    }

    private void sendMessageToServerBlocking(Message message, String did, boolean isRetry, WorkerJob currentWorker) {
        // If the timestamp job returns null, only this message is abandoned, and its library state
        // is left as it was.
        Long timestamp = mMsgBridge.performBlockingJob(mMsgBridgeUtils.createGetLastUpdateTsJob(), currentWorker);
        if (timestamp == null) {
            ASLog.e(LOG_TAG + "sendMessageToServerBlocking: GetLastUpdateTsJob returned null.");
            return;
        }

        String messagePayload = mMsgBridge.performBlockingJob(createSendMessageToServerJob(message, did, isRetry, timestamp), currentWorker);
        // The result is stored only while this DID is still the target. For a changed DID, the
        // payload is discarded and the message state is not updated.
        if (mMsgBridgeUtils.isTargetDid(did)) {
            mMsgBridge.performBlockingJob(createProcessSendMessageResultJob(messagePayload, message.getClientMsgId(),
                    message.getThreadId()), currentWorker);
        }
        else {
            ASLog.e(LOG_TAG + "sendMessageToServerBlocking: DID was changed. No need to store the result.");
        }
    }

    private void setMessagesErrorBlocking(final List<Message> messages, final String did, WorkerJob currentWorker) {
        // If the DID changed meanwhile, the error state is not written, so the messages keep their
        // current library state.
        if (!mMsgBridgeUtils.isTargetDid(did)) {
            ASLog.e(LOG_TAG + "setMessagesErrorBlocking: DID was changed. No need to store the result.");
            return;
        }

        mMsgBridge.performBlockingJob(mMsgBridgeUtils.createLibraryBuilder(TAG_SET_ERROR_RETRY_MSGS)
                .build(new JobCallable<Void>() {
                    @Override
                    public void onJobRun() {
                        for (Message message : messages) {
                            mMessagingLibraryWrapper.setErrorRetryState(message.getClientMsgId(), message.getThreadId());
                        }
                    }

                    @Override
                    public Void onJobFinish() {
                        return null;
                    }
                }), currentWorker);
    }

    /**
     * Removes only the first cached message with this client ID. clientMessageId must be non-null,
     * because equals is called on it.
     */
    private void removeFromMessagesCache(ThreadIdentifier threadIdentifier, String clientMessageId) {
        synchronized (mMessagesCache) {
            if (!mMessagesCache.isEmpty()) {
                List<Message> cachedMessagesInThread = mMessagesCache.get(threadIdentifier);
                if (!CollectionUtils.isNullOrEmpty(cachedMessagesInThread)) {
                    Iterator<Message> iterator = cachedMessagesInThread.iterator();
                    while (iterator.hasNext()) {
                        Message message = iterator.next();
                        if (clientMessageId.equals(message.getClientMsgId())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Appends to the thread's list, creating the list on first use. Every message goes under the
     * given thread, which matches because sendMessages builds each message with that same thread.
     */
    private void addToMessagesCache(ThreadIdentifier threadIdentifier, List<Message> messages) {
        synchronized (mMessagesCache) {
            List<Message> cachedMessagesInThread = mMessagesCache.get(threadIdentifier);
            if (cachedMessagesInThread == null) {
                cachedMessagesInThread = new ArrayList<>();
                mMessagesCache.put(threadIdentifier, cachedMessagesInThread);
            }
            cachedMessagesInThread.addAll(messages);
        }
    }


    private WorkerJob.Builder createMessagingSenderBuilder(String tag, String didNumber) {
        // Every network send job built here shares one group ID and carries the operation tag plus
        // the DID tag from MessagingBridgeUtils.
        return new WorkerJob.Builder()
                .groupId(MSG_SENDER_GROUP_ID)
                .tags(tag, mMsgBridgeUtils.getDidJobTag(didNumber))
                .requireNetwork();
    }

    private Message generatePendingMessage(String did, String text, List<String> filePaths,
                                           ThreadIdentifier threadIdentifier, String clientMsgId) {
        // The caller supplies the client ID, which later links the cache entry, the library row
        // and the server request.
        Message msg = new Message();
        msg.setClientMsgId(clientMsgId);
        msg.setThreadId(threadIdentifier);
        msg.setFromNumber(did);
        // Null text is stored as an empty string, so media-only messages still have text, which
        // getMessageText turns back into null for the request.
        msg.setText(TextUtils.isEmpty(text) ? "" : text);
        msg.setMedia(generateMessageMedia(filePaths));
        msg.setDirectionFromRawValue(Message.Direction.OUTBOUND.ordinal());
        msg.setState(Message.State.PENDING.getValue());
        msg.setCreatedTs(System.currentTimeMillis());

        return msg;
    }

    private List<MessageMedia> generateMessageMedia(List<String> filePaths) {
        if (CollectionUtils.isNullOrEmpty(filePaths)) {
            return null;
        }

        List<MessageMedia> messageMedia = new ArrayList<>();
        for (String filePath : filePaths) {
            // Only the file path is set. The other two constructor arguments are left null.
            MessageMedia media = new MessageMedia(filePath, null, null);
            messageMedia.add(media);
        }

        return messageMedia;
    }

    private List<String> getMediaIds(List<MessageMedia> medias) {
        // A null or empty list gives null rather than an empty list, so both addMessage and the
        // request see no media.
        if (CollectionUtils.isNullOrEmpty(medias)) {
            return null;
        }

        List<String> mediaIds = new ArrayList<>();
        for (MessageMedia media : medias) {
            mediaIds.add(media.getId());
        }

        return mediaIds;
    }

    private boolean needToRetryMessage(List<Message> pendingMessages,
                                       Message message) {
        // Only ERROR_RETRY messages are retried, and only when the library's pending list holds no
        // message with the same client ID.
        return (message != null) && Message.State.ERROR_RETRY.equals(message.getState()) &&
                !isPendingMessage(pendingMessages, message.getClientMsgId());
    }

    private boolean isPendingMessage(List<Message> pendingMessages, String clientId) {
        if (CollectionUtils.isNullOrEmpty(pendingMessages)) {
            return false;
        }

        for (Message pendingMessage : pendingMessages) {
            String clientMessageId = (pendingMessage != null) ? pendingMessage.getClientMsgId() : null;
            // Pending entries that are null or have a null or empty client ID never match.
            if (TextUtils.isEmpty(clientMessageId) || !clientMessageId.equals(clientId)) {
                continue;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after messages are written to the library with the distinct threads they belong to: a
     * Set from addMessagesLocal and a List from retryMessagesLocal.
     */
    interface MessagesAddedListener {
        void onMessagesAdded(final Collection<ThreadIdentifier> messageIds);
    }

    /**
     * Checked inside each network job before any message is posted. Returning false marks every
     * message in that batch ERROR_RETRY instead of sending.
     */
    interface MessagesSenderDelegate {
        boolean isReadyToSendMessages(String did, WorkerJob currentWorker);
    }
}
