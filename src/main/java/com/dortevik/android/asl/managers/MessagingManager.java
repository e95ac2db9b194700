/*
 * Manages messaging for the account's selected DID. Each public call builds a WorkerJob for the
 * base manager's job queue, and most outer jobs then run small library or web-API jobs
 * synchronously through performBlockingJob. Data usually moves from the local messaging library
 * cache to the web API (when the cache is short or a refresh is asked for), back into the library
 * by payload processing, and out to callers as EventBus events or Continuation results. The inner
 * MessagingBridge resolves the DID and picks an executor, and LibraryWrapperListener turns library
 * callbacks into new jobs. mThreadIdForJob, mDeferredGetAllThreadsJob and deletedThreadsCache are
 * the shared state, each touched inside synchronized blocks on the manager. The library is
 * initialised only once putJobManagerInstance supplies the job manager.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.dortevik.android.asl.account.managers.AccountManager;
import com.dortevik.android.asl.contacts.domain.ContactsFinder;
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager;
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory;
import com.dortevik.android.asl.contacts.factory.FinderType;
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler;
import com.dortevik.android.asl.errorhandling.domain.Error.GenericError;
import com.dortevik.android.asl.errorhandling.domain.Error.IncorrectDataError;
import com.dortevik.android.asl.errorhandling.domain.Error.UnavailableFeatureError;
import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.events.MessagesChangedEvent;
import com.dortevik.android.asl.events.MessagesNextLoadedEvent;
import com.dortevik.android.asl.events.MessagesReceivedEvent;
import com.dortevik.android.asl.events.MessagingErrorEvent;
import com.dortevik.android.asl.events.MsgEnabledEvent;
import com.dortevik.android.asl.events.MsgNotificationShowEvent;
import com.dortevik.android.asl.events.PinUnpinThreadsResultEvent;
import com.dortevik.android.asl.events.ThreadReceivedEvent;
import com.dortevik.android.asl.events.ThreadsMarkedEvent;
import com.dortevik.android.asl.events.ThreadsNextLoadedEvent;
import com.dortevik.android.asl.events.ThreadsReceivedEvent;
import com.dortevik.android.asl.events.UnreadMessagesCountReceivedEvent;
import com.dortevik.android.asl.events.WebRequestConnErrEvent;
import com.dortevik.android.asl.executor.JobCallable;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerEmitter;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingBridge;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager;
import com.dortevik.android.asl.messaging.MarkThreadAsUnreadError;
import com.dortevik.android.asl.messaging.bulk.api.MessagingBulkWebApiRepository;
import com.dortevik.android.asl.messaging.delayed.api.MessagingDelayedSendWebApiRepository;
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageResponseData;
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageActions;
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData;
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesSummaryData;
import com.dortevik.android.asl.messaging.delayed.models.DelayedMessagesSummaryObtainedEvent;
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.Contact;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.DidsWithStatus;
import com.dortevik.android.asl.models.MessagingNotificationData;
import com.dortevik.android.asl.models.MessagingNotificationModel;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ThreadContainer;
import com.dortevik.android.asl.models.webapi.AccountSettingsModel;
import com.dortevik.android.asl.models.webapi.EditMessageModel;
import com.dortevik.android.asl.models.webapi.EditMessageOrThreadModel;
import com.dortevik.android.asl.models.webapi.KazooDownloadMediaData;
import com.dortevik.android.asl.multimedia.MmsProcessorFactory;
import com.dortevik.android.asl.multimedia.impl.MediaRepositoryFactoryImpl;
import com.dortevik.android.asl.multimedia.repository.MediaRepository;
import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.push.models.MessagingNotificationPushModel;
import com.dortevik.android.asl.push.models.NotificationPushModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.MMLogHelper;
import com.dortevik.android.asl.utils.NetworkError;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.messaging.BulkCampaign;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.ThreadIdentifier;
import com.dortevik.jcc.types.CLTypes.GaAction;
import com.dortevik.jcc.types.CLTypes.GaCategory;
import com.dortevik.jcc.types.CLTypes.GaLabel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckReturnValue;

import kotlin.coroutines.Continuation;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends AbsManager, whose performJob, performBlockingJob, performJobWithReplacement and
 * cancelJob do the actual scheduling used here. This class decides which jobs to build, which DID
 * they belong to and in what order their nested steps run.
 */
class MessagingManager extends AbsManager implements IMessagingManager {

    private static final String LOG_TAG = "MessagingManager: ";

    /**
     * Marker kept in mThreadIdForJob while a first-page load of the whole thread list is pending.
     * Thread-list loads and single-thread message loads share that one slot, so getMessages
     * overwriting it with a thread id is how an open-thread request makes a pending list job
     * obsolete.
     */
    private static final String THREAD_ID_GET_ALL_THREADS = "";
    /**
     * Offset of the first thread page. Together with FIRST_PAGE_TS it defines the first-page case
     * tested by isGetThreadsFirstPageJob.
     */
    private static final int WITHOUT_OFFSET = 0;
    /**
     * A before-timestamp of 0 means the newest page. It selects the 25-item cache count, the
     * Received rather than NextLoaded events, and the mThreadIdForJob bookkeeping in the message
     * and thread loaders.
     */
    private static final long FIRST_PAGE_TS = 0L;
    /**
     * A last-update timestamp equal to this value means the library has no sync point yet.
     * isTimestampInitialized then consults the threads next start key before deciding.
     */
    private static final long TIMESTAMP_NOT_INITIALIZED = 0L;
    private static final String ENABLE_MESSAGING_JOB_TAG = "enable_messaging_tag";
    /**
     * Group id for the contacts lookup job. createGetContactsJob builds that job with a plain
     * WorkerJob.Builder rather than the messaging builders.
     */
    private static final String MSG_GET_CONTACTS_GROUP_ID = "messaging_get_contacts_group";

    /**
     * Page size requested from the server for both threads and messages. getMessagesBeforeTsFromDB
     * also uses it as its local-size threshold and as the number of newest messages it reads.
     */
    private static final int COUNT_TO_LOAD_FROM_SERVER = 25;
    /**
     * getCountForCachedData picks the cached page size: 25 for the first page, 26 when paging back
     * from a timestamp. isNeedToLoadMore compares the cached size with that same value. Example:
     * an older page that returns 25 cached messages is below 26, so the server is still asked
     * unless the next start key says everything is loaded.
     */
    private static final int COUNT_TO_GET_CACHED_FIRST_PAGE = 25;
    private static final int COUNT_TO_GET_CACHED_WITH_OFFSET = 26;
    /**
     * Upper bound that pinThreads applies to already-pinned threads plus newly requested ones.
     */
    private static final int MAX_LIMIT_FOR_PINNED_THREADS = 5;
    /**
     * Tags passed to the mMsgBridgeUtils builders; several jobs share one tag, for example every
     * delayed-send job uses TAG_DELAYED_SEND_MESSAGES.
     */
    private static final String TAG_MARK_AS_READ = "mark-as-read";
    private static final String TAG_MARK_AS_DELIVERED = "mark-as-delivered";
    private static final String TAG_PROCESS_MESSAGING_PUSH = "process-messaging-push";
    private static final String TAG_PIN_UNPIN_THREADS = "pin-unpin-threads";

    private static final String TAG_SETUP_DID = "setup-did";
    private static final String TAG_MSGS_BEFORE_TS_FROM_DB = "messages-before-ts-from-db";
    private static final String TAG_INIT_LIBRARY_DATA_BY_THREADS = "init-library-data-by-threads";
    private static final String TAG_SHOW_NOTIFICATION = "show-messaging-notification";
    private static final String TAG_GET_THREAD_LOCALLY = "get-thread-locally";
    private static final String TAG_INIT_MSG_LIB = "init-messaging-lib";
    private static final String TAG_MARK_AS_UNREAD = "mark-as-read";

    private static final String TAG_UPDATE_DID_STATUS = "update-did-status";
    private static final String TAG_DELETE_MSGS = "delete-messages";
    private static final String TAG_DELETE_THREADS = "delete-threads";
    private static final String TAG_GET_MSGS_PAYLOAD = "get-messages-update-payload-job";
    private static final String TAG_GET_THREADS = "get-threads";
    private static final String TAG_GET_PENDING_MSGS = "get-pending-messages";
    private static final String TAG_GET_THREADS_PAYLOAD = "get-threads-payload";
    private static final String TAG_GET_UNREAD_COUNTERS_FROM_DB = "get-unread-counters-from-db";
    private static final String TAG_GET_MESSAGE_PAYLOAD = "get-message-payload";
    private static final String TAG_GET_NEXT_START_KEY_FOR_THREADS = "get-next-start-key-for-threads";
    private static final String TAG_GET_THREADS_FROM_PAYLOAD = "get-threads-from-payload";
    private static final String TAG_PROCESS_MSGS_PAYLOAD = "process-messages-payload";
    private static final String TAG_GET_MESSAGES_FROM_PAYLOAD = "get-messages-from-payload";
    private static final String TAG_GET_CACHED_MESSAGES_AND_NEXT_START_KEY = "get-cached-messages-and-next-start-key";

    //Messaging notifications tags
    private static final String TAG_ON_MSGS_NOTIFICATIONS_RECEIVED = "on-messages-notification-received-event";

    private static final String TAG_ON_MSGS_CHANGED = "on-messages-changed-event";
    private static final String TAG_ON_READ_BY_OTHER_USER = "on-read-by-other-user-event";
    private static final String TAG_ON_MSGS_DELETED = "on-messages-deleted-event";
    private static final String TAG_GET_CACHED_THREADS_AND_NEXT_START_KEY = "get-cached-threads-and-next-start-key";
    private static final String TAG_DELAYED_SEND_MESSAGES = "delayed-send-messages";

    /**
     * How many of a thread's newest messages markAsUnread inspects, locally and from the server,
     * when looking for an inbound message to mark.
     */
    private static final int MESSAGES_COUNT_NEEDED_FOR_MARK_THREAD_AS_UNREAD = 4;

    /**
     * Gateway to the local messaging library: cache reads, payload parsing, pinned threads, bulk
     * campaigns and media. Its listener is handed over in init and handed back in release.
     */
    private final IMessagingLibraryWrapper mMsgLibraryWrapper;
    /**
     * Created once in the constructor, so init and release receive the same listener object.
     */
    private final IMessagingLibraryWrapper.MessagingListener mMsgLibraryListener;
    /**
     * Dispatcher for every job here: it resolves the DID, chooses the regular or replacement
     * executor, and checks tags of nested blocking jobs.
     */
    private IMessagingBridge mMsgBridge;
    /**
     * Supplies tagged job builders, the current DID, the user name, the last-update timestamp job
     * and the DID tag checks.
     */
    private MessagingBridgeUtils mMsgBridgeUtils;

    /**
     * Media handling created in initDependencies; the media-related public methods and the delete
     * jobs delegate to it.
     */
    private MmsController mMmsController;
    private MessagingNotificationHelper mHelper;
    /**
     * Created in initDependencies. Handles sending and retrying, and receives first-page message
     * lists through postMessagesLoadedEvent.
     */
    private MessageSender mMessageSender;

    /**
     * Names the first-page load in flight: a thread id for a message load, the
     * THREAD_ID_GET_ALL_THREADS marker for a thread-list load, or null. Read and written only
     * under the manager's monitor.
     */
    private String mThreadIdForJob = null;
    /**
     * Records which first-page thread-list load was requested but not yet started: none, cache
     * only, or server refresh. getThreadsBlocking consumes it, and isGetAllThreadsJobObsoleted
     * reads it to drop superseded jobs.
     */
    private DeferredGetAllThreadsJob mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.NONE;

    /**
     * Threads whose delete job has not finished yet; filterDeletedThreads hides them from every
     * posted thread list meanwhile. synchronized(this) in the outer class locks the same monitor
     * as synchronized(MessagingManager.this).
     */
    private final HashSet<ThreadIdentifier> deletedThreadsCache = new HashSet<>();
    private final MessagingDelayedSendWebApiRepository mDelayedSendWebApiRepository;

    /**
     * Order matters: mMsgBridgeUtils and mMsgBridge must be assigned before initDependencies runs.
     * MessageSender, MmsController and the media repository receive those references when they are
     * built, and would otherwise get null.
     */
    MessagingManager(@NonNull Context context,
                     @NonNull IMessagingLibraryWrapper msgLibraryWrapper,
                     @NonNull MessagingBulkWebApiRepository messagingBulkWebApiRepository,
                     @NonNull MessagingDelayedSendWebApiRepository messagingDelayedSendWebApiRepository) {
        super(context);
        mDelayedSendWebApiRepository = messagingDelayedSendWebApiRepository;

        mMsgLibraryWrapper = msgLibraryWrapper;
        mMsgLibraryListener = new LibraryWrapperListener();
        mHelper = new MessagingNotificationHelper();
        mMsgBridgeUtils = new MessagingBridgeUtils(msgLibraryWrapper);
        mMsgBridge = new MessagingBridge();
        initDependencies(context, mMsgBridgeUtils, mMsgBridge, msgLibraryWrapper);
    }

    @Override
    public void putJobManagerInstance(JobManager jobManager) {
        super.putJobManagerInstance(jobManager);
        mMsgBridge.performJob(createInitLibraryJob());
    }

    @Override
    public void markAsUnread(@NonNull ThreadIdentifier threadIdentifier, @NonNull Continuation<Result<Object>> continuation) {
        mMsgBridge.performDidJob(didNumber -> createMarkAsUnreadJob(didNumber, threadIdentifier, continuation));
    }

    /**
     * Finds an inbound message id among a thread's four newest messages, using the local cache
     * first. If none is found and the local list has at most four entries, it fetches a server
     * page, parses it into the cache and reads again. Example: the cache holds two outbound
     * messages, so four messages are fetched; if the second is inbound, its id goes to the web API
     * with the library's last-update timestamp.
     */
    @CheckReturnValue
    private WorkerJob createMarkAsUnreadJob(@NonNull String didNumber,
                                            @NonNull ThreadIdentifier threadIdentifier,
                                            @NonNull Continuation<Result<Object>> continuation) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_MARK_AS_UNREAD, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        // Reads the newest page, capped at four messages.
                        List<Message> messages = mMsgLibraryWrapper.getMessagesForThread(
                                threadIdentifier, FIRST_PAGE_TS, MESSAGES_COUNT_NEEDED_FOR_MARK_THREAD_AS_UNREAD);

                        // This outer job is the parent passed to each nested blocking job below.
                        WorkerJob jobRunning = getWorkerJob();

                        String messageId;

                        // Both branches scan the local list first; only the branch with at most
                        // four entries may fall back to the server.
                        if (messages.size() > MESSAGES_COUNT_NEEDED_FOR_MARK_THREAD_AS_UNREAD)
                            messageId = getMessageIdToMarkThreadAsUnread(messages);
                        else {
                            messageId = getMessageIdToMarkThreadAsUnread(messages);

                            if (messageId == null) {
                                // Server requests take the thread's remote numbers in messaging
                                // web format. A null start key makes createGetMessagePayloadJob
                                // request the first page.
                                List<String> msgFormatNumbers =
                                        PhoneNumberFormatter.getMessagingWebRequestFormatNumbers(threadIdentifier.getRemoteNumbers());

                                String payload = mMsgBridge.performBlockingJob(
                                        createGetMessagePayloadJob(didNumber, msgFormatNumbers,
                                                MESSAGES_COUNT_NEEDED_FOR_MARK_THREAD_AS_UNREAD, null
                                        ),
                                        jobRunning
                                );

                                // A null payload is what the web job yields after an IOException
                                // or NetworkException, so failure is reported instead of marking.
                                if (payload == null) {
                                    continuation.resumeWith(new Result.Failure<>(MarkThreadAsUnreadError.CannotMarkAsUnread.INSTANCE, null));
                                    return;
                                }

                                // Parses the page into the cache with notifications off, then
                                // returns up to four messages from the refreshed cache for the
                                // second scan.
                                messages = mMsgBridge.performBlockingJob(
                                        createGetMessagesFromMessagePagePayloadJob(payload, threadIdentifier,
                                                FIRST_PAGE_TS, MESSAGES_COUNT_NEEDED_FOR_MARK_THREAD_AS_UNREAD
                                        ),
                                        jobRunning
                                );

                                messageId = getMessageIdToMarkThreadAsUnread(messages);
                            }
                        }

                        if (messageId == null)
                            continuation.resumeWith(new Result.Failure<>(MarkThreadAsUnreadError.CannotMarkAsUnread.INSTANCE, null));
                        else {
                            // Read after any payload processing above, so the timestamp already
                            // reflects that page.
                            long lastUpdateTs = mMsgLibraryWrapper.getLastUpdateTS();
                            // The web job's Result, success or failure, is forwarded to the
                            // continuation unchanged.
                            continuation.resumeWith(
                                    mMsgBridge.performBlockingJob(
                                            createMarkAsUnreadWebJob(didNumber, messageId, lastUpdateTs),
                                            jobRunning
                                    )
                            );
                        }
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    /**
     * Returns the id of the first INBOUND message among at most the first four entries, or null
     * for a null, empty or all-outbound list. Example: [OUTBOUND m1, INBOUND m2, INBOUND m3] gives
     * m2; the order is whatever getMessagesForThread returned.
     */
    private String getMessageIdToMarkThreadAsUnread(List<Message> messages) {
        if (messages == null || messages.isEmpty()) return null;

        final int messageCount = Math
            .min(messages.size(), MESSAGES_COUNT_NEEDED_FOR_MARK_THREAD_AS_UNREAD);

        for (int i = 0; i < messageCount; i++) {
            Message message = messages.get(i);

            if (message.getDirection() == Message.Direction.INBOUND) return message.getMsgId();
        }

        return null;
    }

    @CheckReturnValue
    private WorkerJob<Result<Object>> createMarkAsUnreadWebJob(@NonNull String didNumber,
                                                               @NonNull String messageId,
                                                               long lastUpdateTs) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_MARK_AS_UNREAD)
                .build(new JobCallable<Result<Object>>() {

                    Result<Object> mResult;

                    @Override
                    public void onJobRun() {
                        try {
                            EditMessageModel editMessageModel = new EditMessageModel();
                            editMessageModel.setMsgIds(Collections.singletonList(messageId));
                            editMessageModel.setLocalNumber(didNumber);
                            editMessageModel.setTimestamp(lastUpdateTs);

                            WebAPIManager webAPIManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            String payload = webAPIManager.markAsUnRead(editMessageModel);

                            // The web job itself is the parent of the nested payload-processing
                            // job.
                            WorkerJob jobRunning = getWorkerJob();
                            mMsgBridge.performBlockingJob(
                                    createProcessMessagesPayloadJob(payload, true),
                                    jobRunning
                            );
                            mResult = new Result.Success<>(null);
                        } catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                            mResult = new Result.Failure<>(com.dortevik.android.asl.errorhandling.domain.Error.IOError.INSTANCE, null);
                        } catch (NetworkException e) {
                            mMsgBridge.handleNetworkException(e);
                            mResult = new Result.Failure<>(ExceptionHandler.INSTANCE.handle(e), null);

                        }
                    }

                    @Override
                    public Result<Object> onJobFinish() {
                        return mResult;
                    }

                });
    }

    @Override
    public void enableMessagingIfNeeded() {
        WorkerJob enableMessagingJob = WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {

                    /* initialized false, otherwise correct value is assigned in onJobRun */
                    private boolean shouldEnableMessaging = false;

                    @Override
                    public void onJobRun() {
                        try {
                            AccountManager accountManager = (AccountManager) ServiceManager.getInstance().getManager("account");
                            AccountModel currentAccount = accountManager.getCurrentAccount();
                            if (currentAccount == null || !currentAccount.isActive()) {
                                ASLog.e(LOG_TAG + "enableMessagingIfNeeded: account is not active.");
                                return;
                            }

                            AccountSettingsModel settings = accountManager.getAccountSettingsFromWeb(currentAccount.getAccountId(), currentAccount.getOwnerId());

                            // Missing settings or missing settings data leave
                            // shouldEnableMessaging false, so nothing is enabled and no event is
                            // posted.
                            if (null != settings && null != settings.getData()) {
                                shouldEnableMessaging = settings.getData().getSmsEnabled();
                            }

                            if (shouldEnableMessaging) {
                                IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
                                ConfigurationModel configuration = configurationManager.getConfiguration();
                                configuration.setMessagingEnabled(shouldEnableMessaging);
                                configurationManager.updateConfiguration(configuration);

                                IFeatureManagerEmitter iFeatureManagerEmitter = (IFeatureManagerEmitter) ServiceManager.getInstance().getManagerV2("feature_manager");
                                iFeatureManagerEmitter.enableMessaging(true);

                                ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                                loggerManager.logMessagingStatus(shouldEnableMessaging);

                                IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance().getManagerV2("messaging_setting_manager");
                                messagingSettingsManager.updateBoxPreferences();

                                ExtensionManager extensionManager = (ExtensionManager) ServiceManager.getInstance().getManager("extension_manager");

                                extensionManager.retrieveCompanyListAsync(currentAccount);
                            }
                        } catch (IOException e) {
                            ASLog.e(LOG_TAG + "Connection error occurred getting dids.", e);
                        } catch (NetworkException e) {
                            ASLog.e(LOG_TAG + "Network error occurred getting dids.", e);
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        // onJobFinish posts MsgEnabledEvent when the flag was read as true.
                        if (shouldEnableMessaging) {
                            ServiceManager.getInstance().getEventBus().post(new MsgEnabledEvent());
                        }
                    }
                }).tags(ENABLE_MESSAGING_JOB_TAG).build();

        // Submitted through the base class's replacement path under ENABLE_MESSAGING_JOB_TAG.
        performJobWithReplacement(enableMessagingJob);
    }

    @Override
    public void setupDIDNumber(@NonNull String localNumber) {
        mMsgBridge.performJob(
                createSetupDidNumberJob(localNumber),
                mMsgBridge.getJobExecutorFactory().getReplacementExecutor()
        );
    }

    @Override
    public void markAsRead(@NonNull ThreadIdentifier threadIdentifier) {
        markAsRead(Collections.singletonList(threadIdentifier));
    }

    @Override
    public void pinUnpinThreads(@NonNull List<ThreadIdentifier> threadIdentifiers,
                                boolean isPinned, @NonNull String requestId) {
        if (threadIdentifiers.isEmpty()) return;
        mMsgBridge.performDidJob(didNumber -> mMsgBridgeUtils.createLibraryBuilder(TAG_PIN_UNPIN_THREADS, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        PinUnpinThreadsResultEvent result = isPinned
                                ? pinThreads(threadIdentifiers, requestId)
                                : unpinThreads(threadIdentifiers, requestId);

                        getEventBus().post(result);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build()
        );
    }

    @NonNull
    private com.dortevik.android.messaging.Thread getPinnedUnpinnedThread(@NonNull ThreadIdentifier threadIdentifier,
                                                                      boolean isPinned) {
        com.dortevik.android.messaging.Thread thread = mMsgLibraryWrapper.getThread(threadIdentifier);
        if (thread == null || thread.getThreadIdentifier().getId().isEmpty()) {
            thread = new com.dortevik.android.messaging.Thread();
            thread.setThreadIdentifier(threadIdentifier);
            thread.setIsPinned(isPinned);
        }

        return thread;
    }

    @NonNull
    private PinUnpinThreadsResultEvent pinThreads(@NonNull List<ThreadIdentifier> threadIdentifiers,
                                                  @NonNull String requestId) {
        List<ThreadIdentifier> pinnedThreads = mMsgLibraryWrapper.getPinnedThreads();
        if (pinnedThreads != null && pinnedThreads.size() + threadIdentifiers.size() > MAX_LIMIT_FOR_PINNED_THREADS) {
            return new PinUnpinThreadsResultEvent.MaximumLimitReachedError(requestId);
        }

        // One contacts finder is created per request and reused for every container.
        ContactsFinder finder = ContactsFinderFactory.create(FinderType.MESSAGES);
        List<ThreadContainer> containers = new ArrayList<>(threadIdentifiers.size());
        for (ThreadIdentifier threadIdentifier : threadIdentifiers) {
            // Each pin is stored with the current wall-clock time.
            mMsgLibraryWrapper.addPinnedThread(threadIdentifier, System.currentTimeMillis());

            com.dortevik.android.messaging.Thread thread = getPinnedUnpinnedThread(threadIdentifier, true);
            containers.add(getContainerForThread(thread, finder));
        }

        return new PinUnpinThreadsResultEvent.SuccessfullyPinUnpin(containers, true, requestId);
    }

    @NonNull
    private PinUnpinThreadsResultEvent unpinThreads(@NonNull List<ThreadIdentifier> threadIdentifiers,
                                                    @NonNull String requestId) {
        ContactsFinder finder = ContactsFinderFactory.create(FinderType.MESSAGES);
        List<ThreadContainer> containers = new ArrayList<>(threadIdentifiers.size());
        for (ThreadIdentifier threadIdentifier : threadIdentifiers) {
            mMsgLibraryWrapper.deletePinnedThread(threadIdentifier);

            com.dortevik.android.messaging.Thread thread = getPinnedUnpinnedThread(threadIdentifier, false);
            containers.add(getContainerForThread(thread, finder));
        }

        return new PinUnpinThreadsResultEvent.SuccessfullyPinUnpin(containers, false, requestId);
    }

    @Override
    public void markAsRead(@NonNull List<ThreadIdentifier> threadIdentifiers) {
        if (CollectionUtils.isNullOrEmpty(threadIdentifiers)) {
            ASLog.d(LOG_TAG + "markAsRead: threadIdentifiers list is empty.");
            return;
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createMarkAsReadJob(didNumber, threadIdentifiers);
            }
        });
    }

    @Override
    public void deleteMessages(@NonNull List<Message> messages) {
        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createDeleteMessagesJob(didNumber, messages);
            }
        });
    }

    @Override
    public void deleteThreads(@NonNull List<ThreadIdentifier> threadIdentifiers) {
        addDeletedThreadsToCache(threadIdentifiers);
        if (!mMsgBridge.performDidJob(didNumber -> createDeleteThreadsJob(didNumber, threadIdentifiers))) {
            clearDeletedThreadsInCache(threadIdentifiers);
        }
    }

    private void addDeletedThreadsToCache(List<ThreadIdentifier> threadIdentifiers) {
        synchronized (this) {
            deletedThreadsCache.addAll(threadIdentifiers);
        }
    }

    /**
     * A null or empty list clears the whole cache (setup DID passes null); otherwise only the
     * given ids are removed.
     */
    private void clearDeletedThreadsInCache(List<ThreadIdentifier> threadIdentifiers) {
        synchronized (this) {
            if (threadIdentifiers == null || threadIdentifiers.isEmpty()) {
                deletedThreadsCache.clear();
            } else {
                threadIdentifiers.forEach(deletedThreadsCache::remove);
            }
        }
    }

    @Override
    public boolean release() {
        super.release();
        mMsgLibraryWrapper.release(mMsgLibraryListener);
        getEventBus().unregister(this);
        return true;
    }

    @Override
    public Result<Object> getThreadsUserRequest(boolean needUpdate) {
        synchronized (MessagingManager.this) {
            if (mDeferredGetAllThreadsJob == DeferredGetAllThreadsJob.SERVER) {
                return new Result.Success<>(null);
            }

            if (!THREAD_ID_GET_ALL_THREADS.equals(mThreadIdForJob)) {
                if (needUpdate) {
                    mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.SERVER;
                } else {
                    mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.LOCAL;
                }
            } else {
                if (!needUpdate) {
                    return new Result.Success<>(null);
                }
                mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.SERVER;
            }
            mThreadIdForJob = THREAD_ID_GET_ALL_THREADS;
        }
        // Success is also returned when nothing new was queued; Failure means no DID was selected.
        return scheduleGetThreads(needUpdate, GetAllThreadsJobRunType.USER);
    }

    @Override
    public Result<Object> getThreadsOnEvent(boolean needUpdate) {
        boolean isJobNeeded;
        synchronized (MessagingManager.this) {
            if (needUpdate) {
                mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.SERVER;
                isJobNeeded = true;
            } else if (mDeferredGetAllThreadsJob == DeferredGetAllThreadsJob.NONE) {
                mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.LOCAL;
                isJobNeeded = true;
            } else {
                isJobNeeded = false;
            }
        }

        if (isJobNeeded) {
            return scheduleGetThreads(needUpdate, GetAllThreadsJobRunType.EVENT);
        }
        return new Result.Success<>(null);
    }

    private Result<Object> scheduleGetThreads(boolean needUpdate, GetAllThreadsJobRunType jobRunType) {
        // Always requests the first page with no offset, using the given run type.
        if (mMsgBridge.performDidJob(didNumber -> createGetThreadsJob(FIRST_PAGE_TS, WITHOUT_OFFSET, needUpdate,
                jobRunType, didNumber))) {
            return new Result.Success<>(null);
        } else {
            return new Result.Failure<>(UnavailableFeatureError.INSTANCE, null);
        }
    }

    @Override
    public Result<Object> getNextThreads(long beforeTimeStamp, int offset) {
        if (mMsgBridge.performDidJob(didNumber -> createGetThreadsJob(beforeTimeStamp, offset, false, GetAllThreadsJobRunType.USER,
                didNumber))) {
            return new Result.Success<>(null);
        } else {
            return new Result.Failure<>(UnavailableFeatureError.INSTANCE, null);
        }
    }

    @Override
    public void requestThreadInfo(final ThreadIdentifier threadIdentifier) {
        mMsgBridge.performDidJob((didNumber) -> mMsgBridgeUtils
                .createLibraryBuilder(TAG_GET_THREAD_LOCALLY, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        com.dortevik.android.messaging.Thread thread = mMsgLibraryWrapper.getThread(threadIdentifier);
                        ContactsFinder finder = ContactsFinderFactory.create(FinderType.MESSAGES);
                        ThreadContainer threadContainer = getContainerForThread(thread, finder);

                        getEventBus().post(new ThreadReceivedEvent(threadContainer));
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build()
        );
    }

    @Override
    public void getMessages(final ThreadIdentifier threadIdentifier) {
        if (threadIdentifier == null) {
            return;
        }

        synchronized (MessagingManager.this) {
            if (threadIdentifier.getId().equals(mThreadIdForJob)) {
                return;
            }
            mThreadIdForJob = threadIdentifier.getId();
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createCommonGetMessagesJob(threadIdentifier, FIRST_PAGE_TS, didNumber);
            }
        });
    }

    @Override
    public void getMessagesForEmptyPinnedThreads(@NonNull List<ThreadIdentifier> threadIdentifiers) {
        mMsgBridge.performDidJob(
                (didNumber) -> createGetMessagesForEmptyPinnedThreadsJob(threadIdentifiers, didNumber)
        );
    }

    /**
     * Fetches the first server page of 25 messages for each thread in turn and processes it with
     * notifications enabled. Threads with an empty formatted number, or whose request failed, are
     * skipped without stopping the loop. Nothing is posted directly here.
     */
    private WorkerJob createGetMessagesForEmptyPinnedThreadsJob(List<ThreadIdentifier> threadIdentifiers,
                                                                String didNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_GET_MESSAGE_PAYLOAD, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        for (ThreadIdentifier threadIdentifier : threadIdentifiers) {
                            List<String> msgFormatNumbers =
                                    PhoneNumberFormatter.getMessagingWebRequestFormatNumbers(threadIdentifier.getRemoteNumbers());

                            if (hasInvalidNumbers(msgFormatNumbers)) {
                                continue;
                            }

                            WorkerJob jobRunning = getWorkerJob();
                            // A null start key requests the first page regardless of what the
                            // cache holds.
                            String payload = mMsgBridge.performBlockingJob(
                                    createGetMessagePayloadJob(
                                            didNumber, msgFormatNumbers, COUNT_TO_LOAD_FROM_SERVER, null
                                    ),
                                    jobRunning
                            );

                            if (payload == null) {
                                continue;
                            }

                            mMsgBridge.performBlockingJob(
                                    createProcessMessagesPayloadJob(payload, true),
                                    jobRunning
                            );
                        }
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build();
    }

    @Override
    public void getNextMessages(final ThreadIdentifier threadIdentifier, final long beforeTimeStamp) {
        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createCommonGetMessagesJob(threadIdentifier, beforeTimeStamp, didNumber);
            }
        });
    }

    @Override
    public void getMessagesBeforeTsFromDB(final ThreadIdentifier threadIdentifier, final long beforeTimeStamp, final int localSize) {
        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createGetMessagesBeforeTsFromDBJob(didNumber, threadIdentifier, beforeTimeStamp, localSize);
            }
        });
    }

    @Override
    public Result<List<Message>> sendMessages(ThreadIdentifier threadIdentifier,
                                              String text, List<String> attachmentIds) {
        return mMessageSender.sendMessages(threadIdentifier, text, attachmentIds);
    }

    @Override
    public void retryToSendMessages(List<Message> messages) {
        mMessageSender.retryMessages(messages);
    }

    @Override
    public void processMessagingPush(final long pushTs) {
        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
                                     @Override
                                     public WorkerJob provideDidJob(String didNumber) {
                                         return createProcessMessagingPushJob(didNumber, pushTs);
                                     }
                                 },
                mMsgBridge.getJobExecutorFactory().getReplacementExecutor());
    }

    @Override
    public String addMediaFile(Uri uri, ThreadIdentifier threadIdentifier, AddMediaCallback callback) {
        return mMmsController.addMediaFile(uri, threadIdentifier, callback);
    }

    @Override
    public void getFullMedia(String mediaId, GetMediaCallback callback) {
        mMmsController.getFullMedia(mediaId, callback);
    }

    @Override
    public void getMediaThumbnail(String mediaId, GetMediaCallback callback) {
        mMmsController.getMediaThumbnail(mediaId, callback);
    }

    @Override
    public void deleteMedia(List<String> mediaIds) {
        mMmsController.deleteMedia(mediaIds);
    }

    @Override
    public void deleteMediaLocally(List<String> mediaIds) {
        mMmsController.deleteMediaLocally(mediaIds);
    }

    @Override
    public Uri createNewMediaFile(String fileName) {
        return mMmsController.createNewMediaFile(fileName);
    }

    @Override
    public String getMimetype(Uri uri) {
        return mMmsController.getMimeType(uri);
    }

    @Override
    public void processNotificationMessage(@NonNull MessagingNotificationPushModel push) {
        IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance()
                .getManagerV2("messaging_setting_manager");

        mMsgBridge.performJob(
                mMsgBridgeUtils
                        .createMessagingBuilder(TAG_ON_MSGS_NOTIFICATIONS_RECEIVED)
                        .runnable(new JobRunnable() {
                            @Override
                            public void onJobRun() {
                                WorkerJob jobRunning = getWorkerJob();

                                // Contacts are resolved in a nested blocking job and passed on
                                // with the event.
                                HashMap<String, ContactModel> numbersWithContactModels =
                                        mMsgBridge.performBlockingJob(createGetContactsJob(), jobRunning);

                                String did = push.getLocalNumber();
                                // The thread is identified by the push's single remote number.
                                ThreadIdentifier threadIdentifier = ThreadIdentifierFactory.create(push.getRemoteNumber());

                                final MessagingBoxDomainModel messagingBoxDomainModel = messagingSettingsManager.getBoxByDid(did);
                                if (messagingBoxDomainModel == null) {
                                    return;
                                }

                                MessagingNotificationModel notificationModel = createNotificationModel(push, threadIdentifier, messagingBoxDomainModel.getBoxId());
                                insertMessageToDB(notificationModel);

                                List<Message> msgList = getLocalUnreadMessages(did, messagingBoxDomainModel.getBoxId(), threadIdentifier);

                                getEventBus().post(new MsgNotificationShowEvent(
                                        Collections.singletonList(new MessagingNotificationData(messagingBoxDomainModel.getBoxId(), threadIdentifier,
                                                getType(push), msgList)),
                                        numbersWithContactModels));

                                messagingSettingsManager.updateMessagesUnreadCountForDid(did);
                            }

                            @Override
                            public void onJobFinish() {

                            }
                        })
                        .build()
        );
    }

    /**
     * Wraps the model in a one-item list, which is the form insertData takes.
     */
    private void insertMessageToDB(MessagingNotificationModel messagingModel) {
        ModelStorageManager storageManager = (ModelStorageManager) ServiceManager.getInstance().getManager("model_storage");
        ArrayList<ModelInterface> messagingModelList = new ArrayList<>();
        messagingModelList.add(messagingModel);
        storageManager.insertData(messagingModelList);
    }

    /**
     * A missing notification block leaves the text null. The type comes from getType, so only the
     * incoming or outgoing value is ever stored.
     */
    private MessagingNotificationModel createNotificationModel(MessagingNotificationPushModel push, ThreadIdentifier threadIdentifier, String boxId) {
        MessagingNotificationModel messagingModel = new MessagingNotificationModel();

        NotificationPushModel notification = push.getNotification();

        messagingModel.setText(notification != null ? notification.getBody() : null);
        messagingModel.setBoxId(boxId);
        messagingModel.setThreadIdentifier(threadIdentifier.getId());
        messagingModel.setMsgId(push.getMsgId());
        messagingModel.setMedia(push.isMedia());
        messagingModel.setFromNumber(push.getFromNumber());
        messagingModel.setType(getType(push).getValue());
        return messagingModel;
    }

    /**
     * A null direction means incoming. A value equal to the incoming type's value after
     * lower-casing also means incoming. Every other string, unknown ones included, means outgoing,
     * so ERROR_MESSAGES never comes from here.
     */
    private IMessagingManager.MessagingNotificationType getType(@NonNull MessagingNotificationPushModel push) {
        String stringType = push.getDirection();
        if (stringType == null) return IMessagingManager.MessagingNotificationType.INCOMING_MESSAGES;

        if (IMessagingManager.MessagingNotificationType.INCOMING_MESSAGES.getValue().equals(stringType.toLowerCase()))
            return IMessagingManager.MessagingNotificationType.INCOMING_MESSAGES;

        return IMessagingManager.MessagingNotificationType.OUTGOING_MESSAGES;
    }

    /**
     * Builds Message objects purely from model storage, filtered by box_id and by the thread id
     * under phone_number; each matching stored model becomes one Message. A null or empty query
     * result gives an empty list.
     */
    private List<Message> getLocalUnreadMessages(String did, String boxId, ThreadIdentifier threadIdentifier) {
        List<Message> messagesList = new ArrayList<>();

        HashMap<String, String> keyParams = new HashMap<>();
        keyParams.put("box_id", boxId);
        keyParams.put("phone_number", threadIdentifier.getId());

        ModelStorageManager storageManager = (ModelStorageManager) ServiceManager.getInstance().getManager("model_storage");
        ArrayList<ModelInterface> modelInterfaces = storageManager.getCollectionFiltered(new MessagingNotificationModel(), keyParams);

        if (!CollectionUtils.isNullOrEmpty(modelInterfaces)) {
            for (ModelInterface model : modelInterfaces) {
                Message message = new Message();
                MessagingNotificationModel messagingModel = (MessagingNotificationModel) model;

                message.setThreadId(threadIdentifier);
                message.setText(messagingModel.getText());
                message.setLocalNumber(did);
                message.setFromNumber(messagingModel.getFromNumber());
                // A media flag becomes one MessageMedia with null id and data, which marks the
                // message as having media without any file details.
                if (messagingModel.isMedia()) {
                    message.setMedia(Collections.singletonList(new MessageMedia(null, null, null)));
                }

                messagesList.add(message);
            }
        }
        return messagesList;
    }

    @Override
    public Uri getContentUriFromFileUri(Uri fileUri) {
        return mMmsController.getContentUriFromFileUri(fileUri);
    }

    @Override
    public boolean isFileExist(String fileName) {
        return mMmsController.isFileExist(fileName);
    }

    @Override
    public String getOomaMediaFolder() {
        return mMmsController.getOomaMediaFolder();
    }

    @Override
    public File getFileFromUri(Uri fileUri) {
        return mMmsController.getFileFromUri(fileUri);
    }

    @Override
    public MessagingNotificationHelper getNotificationHelper() {
        return mHelper;
    }

    /**
     * Reads back the campaign just stored and compares each field with what was written, logging
     * each mismatch and an overall verdict; it changes no state. createdTs is compared with both
     * the created and the modified timestamp because createDelayedSendJob writes the same value to
     * both. A null mediaIds is treated as empty, matching the empty list stored in that case.
     */
    private void testStoredBulkOrDelayedMessage(String campaignId, ThreadIdentifier threadIdentifier,
                                                String campaignName, String text, List<String> mediaIds,
                                                long createdTs, long delaySec, String localNumber) {
        List<BulkCampaign> campaigns = mMsgLibraryWrapper.getBulkCampaigns();
        if (campaigns != null) {
            ASLog.d("stored campaigns size " + campaigns.size());

            if (mediaIds == null) {
                mediaIds = new ArrayList<>();
            }

            BulkCampaign storedCampaign = null;
            // Null entries are skipped, and the first campaign whose id matches is used.
            for (BulkCampaign campaign : campaigns)
                if (campaign != null && campaignId.equals(campaign.getId())) {
                    storedCampaign = campaign;
                    break;
                }

            if (storedCampaign == null) {
                ASLog.e("MessagingManager::bulkSendJob: error getting bulk campaign " + campaignId);
            } else {
                ASLog.d("MessagingManager::bulkSendJob: campaign " + campaignId + " found");

                boolean isOk = true;
                if (!localNumber.equals(storedCampaign.getLocalNumber())) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign local num error");
                    isOk = false;
                }

                if (!threadIdentifier.equals(storedCampaign.getRemoteNumbers())) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign remote nums error");
                    isOk = false;
                }

                if (!text.equals(storedCampaign.getText())) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign text error");
                    isOk = false;
                }

                if (storedCampaign.getMediaIds().size() != mediaIds.size()) {
                    ASLog.e("MessagingManager::bulkSendJob: stored campaing media array size error");
                    isOk = false;
                }

                // Media ids are compared position by position, so a reordered list is logged as a
                // mismatch.
                for (int i = 0; i < mediaIds.size(); i++) {
                    String mediaId = mediaIds.get(i);
                    if (!mediaId.equals(storedCampaign.getMediaIds().get(i))) {
                        ASLog.e("MessagingManager::bulkSendJob: stored campaign media item error");
                        isOk = false;
                    }
                }

                if (!campaignName.equals(storedCampaign.getName())) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign text error");
                    isOk = false;
                }

                if (createdTs != storedCampaign.getCreatedTs()) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign createdTs error");
                    isOk = false;
                }

                if (createdTs != storedCampaign.getModifiedTs()) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign modified error");
                    isOk = false;
                }

                if (delaySec != storedCampaign.getDelaySec()) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign delay error");
                    isOk = false;
                }

                if (storedCampaign.isSent()) {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign isSent error");
                    isOk = false;
                }

                if (isOk) {
                    ASLog.d("MessagingManager::bulkSendJob: stored campaign check successful");
                } else {
                    ASLog.e("MessagingManager::bulkSendJob: error, stored campaign check error");
                }
            }
        } else {
            ASLog.e("MessagingManager::bulkSendJob: error getting bulk campaigns");
        }
    }

    /**
     * Logs success when no stored campaign has the id and failure otherwise; a null campaign list
     * is logged as an error.
     */
    void testDeletedBulkOrDelayedMessage(String campaignId) {
        List<BulkCampaign> campaigns = mMsgLibraryWrapper.getBulkCampaigns();
        if (campaigns != null) {
            ASLog.d("stored campaigns size " + campaigns.size());

            BulkCampaign storedCampaign = null;
            for (BulkCampaign campaign : campaigns)
                if (campaign != null && campaignId.equals(campaign.getId())) {
                    storedCampaign = campaign;
                    break;
                }

            if (storedCampaign == null) {
                ASLog.d("MessagingManager::bulkSendJob: bulk campaign " + campaignId + " deleted successfully");
            } else {
                ASLog.d("MessagingManager::bulkSendJob: error: failed to delete bulk campaign " +
                        campaignId);
            }
        } else {
            ASLog.e("MessagingManager::bulkSendJob: error getting bulk campaigns");
        }
    }

    @Override
    public void delayedSend(List<String> remoteNumbers, String text, long delaySec, List<String> mediaIds,
                            Continuation<Result<Object>> continuation) {
        if (mMsgBridge.performDidJob(didNumber -> createDelayedSendJob(remoteNumbers, text, delaySec, didNumber, mediaIds,
                continuation))) {
            ASLog.d("MessagingManager::delayedSend::successfully scheduled job");
        } else {
            ASLog.e("MessagingManager::delayedSend::failed to schedule job");
        }
    }

    @Override public void fetchDelayedMessages(ThreadIdentifier remoteNumbers, long offset,
                                               Continuation<Result<List<DelayedMessageItemData>>> continuation) {
        if (mMsgBridge.performDidJob(didNumber -> createFetchDelayedMessagesJob(didNumber, remoteNumbers, offset, continuation))) {
            ASLog.d("MessagingManager::fetchDelayedMessages::successfully scheduled job");
        } else {
            ASLog.e("MessagingManager::fetchDelayedMessages::failed to schedule job");
        }
    }

    /**
     * Schedules a DID job that posts DelayedMessagesSummaryObtainedEvent when the server returns a
     * summary.
     */
    @Override public void fetchDelayedMessageSummary(ThreadIdentifier remoteNumbers) {
        if (mMsgBridge.performDidJob(didNumber -> createFetchDelayedMessageSummaryJob(didNumber, remoteNumbers))) {
            ASLog.d("MessagingManager::updateDelayedMessage::successfully scheduled job");
        } else {
            ASLog.e("MessagingManager::updateDelayedMessage::failed to schedule job");
        }
    }

    @Override
    public void sendDelayMessageNow(String msgId, Continuation<Result<Object>> continuation) {
        WorkerJob sendDelayedJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                .build(new JobCallable<Object>() {
                    @Override
                    public void onJobRun() {
                        Result result = mDelayedSendWebApiRepository.performActionDelayedMessage(msgId, DelayedMessageActions.SEND_NOW);

                        if (result instanceof Result.Success) {
                            ASLog.d("Successfully force sent delayed message " + msgId);
                            continuation.resumeWith(new Result.Success<>());
                        } else {
                            ASLog.e("Failed to force send delayed message " + msgId);
                            continuation.resumeWith(new Result.Failure<>(((Result.Failure) result).getError(), null));
                        }
                    }

                    @Override
                    public Object onJobFinish() {
                        return null;
                    }
                });
        mMsgBridge.performJob(sendDelayedJob);
    }

    @Override
    public void cancelDelayedMessage(String msgId) {
        WorkerJob cancelDelayedJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                .build(new JobCallable<Object>() {
                    @Override
                    public void onJobRun() {
                        Result result = mDelayedSendWebApiRepository.cancelDelayedMessage(msgId);

                        if (result instanceof Result.Success) {
                            ASLog.d("Successfully cancelled delayed message " + msgId);
                        } else {
                            ASLog.e("Failed to cancel delayed message " + msgId);
                        }
                    }

                    @Override
                    public Object onJobFinish() {
                        return null;
                    }
                });
        mMsgBridge.performJob(cancelDelayedJob);
    }

    @Override
    public void cancelDelayedMessagesById(List<String> msgIds, Continuation<Result<Object>> continuation) {
        WorkerJob cancelDelayedJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
            .build(new JobCallable<Object>() {
                @Override public void onJobRun() {
                    Result result = mDelayedSendWebApiRepository.cancelDelayedMessagesById(msgIds);

                    if (result instanceof Result.Success) {
                        ASLog.d("Successfully cancelled delayed messages");
                        continuation.resumeWith(new Result.Success<>());
                    } else {
                        ASLog.e("Failed to cancel delayed messages");
                        continuation.resumeWith(new Result.Failure<>(((Result.Failure) result).getError(), null));
                    }
                }

                @Override public Object onJobFinish() {
                    return null;
                }
            });
        mMsgBridge.performJob(cancelDelayedJob);
    }

    @Override public void cancelDelayedMessagesByThreadId(ThreadIdentifier threadIdentifier, Continuation<Result<Object>> continuation) {
        // Schedules a DID job that cancels every delayed message of one thread and resumes the
        // continuation with that Result.
        if (mMsgBridge.performDidJob(didNumber -> createCancelDelayedMessagesByThreadIdJob(didNumber, threadIdentifier, continuation))) {
            ASLog.d("MessagingManager::updateDelayedMessage::successfully scheduled job");
        } else {
            ASLog.e("MessagingManager::updateDelayedMessage::failed to schedule job");
        }
    }

    @Override public void updateDelayedMessage(String msgId, List<String> remoteNumbers, String text,
                                               List<String> mediaIds, Long delaySec, Long timeToSend,
                                               Continuation<Result<Object>> continuation) {
        if (mMsgBridge.performDidJob(
            didNumber -> createUpdateDelayedSendJob(msgId, remoteNumbers, text, mediaIds, delaySec, didNumber, continuation))) {
            ASLog.d("MessagingManager::updateDelayedMessage::successfully scheduled job");
        } else {
            ASLog.e("MessagingManager::updateDelayedMessage::failed to schedule job");
        }
    }

    /**
     * Outer DID job that runs one nested web job and hands its Result to the continuation. The
     * nested job first creates, checks and deletes a local bulk campaign under a random UUID. It
     * then asks the delayed-send API to create the message, using that UUID as campaign id, the
     * user name from mMsgBridgeUtils and a null final argument.
     */
    private WorkerJob createDelayedSendJob(List<String> remoteNumbers, String text, long delaySec,
                                           String didNumber, List<String> mediaIds,
                                           Continuation<Result<Object>> continuation) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELAYED_SEND_MESSAGES, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();

                        WorkerJob bulkSendApiJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                                .build(new JobCallable<Result<CreateDelayedMessageResponseData>>() {

                                    private String mDelayedMsgId = null;
                                    // GenericError is returned if onJobRun does not reach the
                                    // assignment below.
                                    private Result<CreateDelayedMessageResponseData> result = new Result.Failure<>(GenericError.INSTANCE, null);

                                    @Override
                                    public void onJobRun() {
                                        String campaignId = UUID.randomUUID().toString();
                                        long createdTs = System.currentTimeMillis();
                                        ThreadIdentifier threadIdentifier = new ThreadIdentifier(remoteNumbers);
                                        String campaignName = "";

                                        String campaignText;
                                        if (text != null) {
                                            campaignText = text;
                                        } else {
                                            campaignText = "";
                                        }

                                        // A null text or media list is stored locally as empty,
                                        // but the API call below receives the original text and
                                        // mediaIds as given.
                                        List<String> campaignMediaIds = mediaIds == null ? new ArrayList<>() : mediaIds;

                                        mMsgLibraryWrapper.addBulkCampaign(campaignId, didNumber, threadIdentifier,
                                                campaignName, campaignText, campaignMediaIds,
                                                createdTs, createdTs, delaySec, false);

                                        testStoredBulkOrDelayedMessage(campaignId, threadIdentifier, campaignName,
                                                campaignText, mediaIds, createdTs, delaySec, didNumber);

                                        // delete bulk
                                        mMsgLibraryWrapper.deleteBulkCampaign(campaignId);

                                        testDeletedBulkOrDelayedMessage(campaignId);

                                        // create  delayed msg
                                        result = processResult(mDelayedSendWebApiRepository.createDelayedMessage(
                                                campaignId, didNumber, remoteNumbers, text, mediaIds, mMsgBridgeUtils.getUserName(), delaySec, null));

                                        // The created message id is kept only for the log line.
                                        CreateDelayedMessageResponseData delayedMessageResponse = null;
                                        if (result instanceof Result.Success) {
                                            delayedMessageResponse = ((Result.Success<CreateDelayedMessageResponseData>) result).getData();
                                        }

                                        if (delayedMessageResponse != null) {
                                            mDelayedMsgId = delayedMessageResponse.getMsgId();
                                        }

                                        ASLog.d("MessagingManager::bulkSendApiJob::created campaign " + mDelayedMsgId);
                                    }

                                    @Override
                                    public Result<CreateDelayedMessageResponseData> onJobFinish() {
                                        return result;
                                    }
                                });
                        Result result = (Result) mMsgBridge.performBlockingJob(bulkSendApiJob, jobRunning);
                        continuation.resumeWith(result);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    /**
     * The nested web job updates the message. processResult makes a null result or missing data an
     * IncorrectDataError, which is also what is returned if onJobRun ends early. The continuation
     * receives the nested Result unchanged.
     */
    private WorkerJob createUpdateDelayedSendJob(String msgId, List<String> remoteNumbers, String text,
                                                 List<String> mediaIds, Long delaySec, String didNumber,
                                                 Continuation<Result<Object>> continuation) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELAYED_SEND_MESSAGES, didNumber)
            .runnable(new JobRunnable() {
                @Override public void onJobRun() {
                    WorkerJob jobRunning = getWorkerJob();

                    WorkerJob updateDelayedSendJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                        .build(new JobCallable<Result<DelayedMessageItemData>>() {
                            private Result<DelayedMessageItemData> updateDelayedSendResult =
                                    new Result.Failure<>(IncorrectDataError.INSTANCE, null);

                            @Override public void onJobRun() {
                                updateDelayedSendResult = processResult(mDelayedSendWebApiRepository.updateDelayedMessage(
                                    msgId, remoteNumbers, text, mediaIds, delaySec, null
                                ));

                                if (updateDelayedSendResult instanceof Result.Success) {
                                    ASLog.d("MessagingManager::bulkSendApiJob::successfully updated message " + msgId);
                                } else {
                                    ASLog.d("MessagingManager::bulkSendApiJob::failed to update message " + msgId);
                                }
                            }

                            @Override public Result<DelayedMessageItemData> onJobFinish() {
                                return updateDelayedSendResult;
                            }
                        });

                    Result result = (Result) mMsgBridge.performBlockingJob(updateDelayedSendJob, jobRunning);
                    continuation.resumeWith(result);
                }

                @Override public void onJobFinish() {

                }
            }).build();
    }

    /**
     * A null thread identifier sends null remote numbers. The event is posted only when summary
     * data arrived; failures are logged, never posted.
     */
    private WorkerJob createFetchDelayedMessageSummaryJob(String didNumber, ThreadIdentifier threadIdentifier) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELAYED_SEND_MESSAGES, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();

                        WorkerJob sendSummaryJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                                .build(new JobCallable<DelayedMessagesSummaryData>() {
                                    DelayedMessagesSummaryData mSummaryData = null;

                                    @Override
                                    public void onJobRun() {
                                        List<String> remoteNumbers = null;
                                        if (threadIdentifier != null) {
                                            remoteNumbers = threadIdentifier.getRemoteNumbers();
                                        }

                                        Result<DelayedMessagesSummaryData> summaryResult =
                                                mDelayedSendWebApiRepository.getDelayedMessagesSummary(didNumber, remoteNumbers);
                                        if (summaryResult instanceof Result.Success) {
                                            mSummaryData = ((Result.Success<DelayedMessagesSummaryData>) summaryResult).getData();
                                        }

                                        if (mSummaryData != null) {
                                            ASLog.d("Delayed messages summary, total items " + mSummaryData.getTotalMessages());
                                        } else {
                                            ASLog.e("Failed to obtain delayed messages summary");
                                        }
                                    }

                                    @Override
                                    public DelayedMessagesSummaryData onJobFinish() {
                                        return mSummaryData;
                                    }
                                });
                        DelayedMessagesSummaryData summaryData = (DelayedMessagesSummaryData) mMsgBridge.performBlockingJob(sendSummaryJob, jobRunning);

                        if (summaryData != null) {
                            getEventBus().post(new DelayedMessagesSummaryObtainedEvent(didNumber, threadIdentifier, summaryData.getTotalMessages()));
                        }
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    /**
     * Passes the thread's remote numbers joined by commas, or null when there is no identifier,
     * and maps offset 0 to null. On success, the first media item of each message is registered in
     * the library under the thread, with full and thumbnail sizes converted to int.
     */
    private WorkerJob createFetchDelayedMessagesJob(String didNumber, ThreadIdentifier threadIdentifier, long offset,
                                                    Continuation<Result<List<DelayedMessageItemData>>> continuation) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELAYED_SEND_MESSAGES, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();

                        WorkerJob messagesListJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                                .build(new JobCallable<Result<List<DelayedMessageItemData>>>() {
                                    private Result<List<DelayedMessageItemData>> result =
                                        new Result.Failure<>(GenericError.INSTANCE, null);

                                    @Override
                                    public void onJobRun() {
                                        List<String> remoteNumbers = null;
                                        if (threadIdentifier != null) {
                                            remoteNumbers = threadIdentifier.getRemoteNumbers();
                                        }

                                        String threadIdExtended = null;
                                        if (remoteNumbers != null) {
                                            threadIdExtended = String.join(",", threadIdentifier.getRemoteNumbers());
                                        }

                                        Result<List<DelayedMessageItemData>> messagesListResult =
                                                processResult(mDelayedSendWebApiRepository.getDelayedMessagesList(
                                                didNumber, threadIdExtended, offset == 0 ? null : offset));
                                        result = messagesListResult;

                                        List<DelayedMessageItemData> messagesList = null;
                                        if (result instanceof Result.Success) {
                                            messagesList =
                                                    ((Result.Success<List<DelayedMessageItemData>>) result).getData();

                                            // Only runs on Success, whose data processResult
                                            // guarantees is non-null.
                                            messagesList.forEach(msg -> {

                                                if (msg.getMediaData() != null && !msg.getMediaData().isEmpty()) {
                                                    // Media entries must be KazooDownloadMediaData.Data,
                                                    // otherwise this cast throws ClassCastException.
                                                    KazooDownloadMediaData.Data media = (KazooDownloadMediaData.Data) msg.getMediaData().get(0);
                                                    mMsgLibraryWrapper.addMedia(threadIdentifier,
                                                            new MessageMedia(media.getMediaId(),
                                                                    new MessageMedia.Data(
                                                                            media.getMedia().getUrl(),
                                                                            media.getMedia().getMimeType(),
                                                                            media.getMedia().getExtension(),
                                                                            media.getMedia().getSize().intValue()
                                                                    ),
                                                                    new MessageMedia.Data(
                                                                            media.getThumbnail().getUrl(),
                                                                            media.getThumbnail().getMimeType(),
                                                                            media.getThumbnail().getExtension(),
                                                                            media.getThumbnail().getSize().intValue()
                                                                    )
                                                            )
                                                    );
                                                }
                                            });
                                        }

                                        if (messagesList != null) {
                                            ASLog.d("Delayed messages list obtained, total items " + messagesList.size());
                                        } else {
                                            ASLog.e("Failed to obtain cdelayed messages list");
                                        }
                                    }

                                    @Override
                                    public Result<List<DelayedMessageItemData>> onJobFinish() {
                                        return result;
                                    }
                                });
                        Result result = (Result) mMsgBridge.performBlockingJob(messagesListJob, jobRunning);
                        continuation.resumeWith(result);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    /**
     * Builds the sorted, comma-joined remote-number string for this one thread and cancels its
     * delayed messages. The continuation gets the processed Result, or IncorrectDataError if
     * onJobRun ends early.
     */
    private WorkerJob createCancelDelayedMessagesByThreadIdJob(String didNumber, ThreadIdentifier threadIdentifier,
                                                               Continuation<Result<Object>> continuation) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELAYED_SEND_MESSAGES, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();

                        WorkerJob removeThreadDelayedMessagesJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELAYED_SEND_MESSAGES)
                                .build(new JobCallable<Result<Void>>() {
                                    private Result<Void> cancelDelayedMessageResult =
                                            new Result.Failure<>(IncorrectDataError.INSTANCE, null);

                                    @Override
                                    public void onJobRun() {
                                        List<String> remoteNumbersList = createThreadsNumbersForMarkOrDelete(List.of(threadIdentifier));
                                        Result cancelDelayedMsgResult =
                                                processResult(mDelayedSendWebApiRepository.cancelDelayedMessagesByThreadId(didNumber,
                                                        remoteNumbersList));

                                        cancelDelayedMessageResult = cancelDelayedMsgResult;

                                        if (cancelDelayedMsgResult instanceof Result.Success) {
                                            ASLog.d("Cancelled delayed messages for thread " + threadIdentifier.getId());
                                        } else {
                                            ASLog.e("Failed to cancel delayed messages for thread " + threadIdentifier.getId());
                                        }
                                    }

                                    @Override
                                    public Result<java.lang.Void> onJobFinish() {
                                        return cancelDelayedMessageResult;
                                    }
                                });

                        Result result = (Result) mMsgBridge.performBlockingJob(removeThreadDelayedMessagesJob, jobRunning);
                        continuation.resumeWith(result);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob createInitLibraryJob() {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_INIT_MSG_LIB)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mMsgLibraryWrapper.init(getContext(), mMsgLibraryListener);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @Override
    protected boolean isJobCancelable(String tag) {
        return !mMsgBridgeUtils.isDidJobTag(tag) && super.isJobCancelable(tag);
    }

    @CheckReturnValue
    private WorkerJob createGetMessagesBeforeTsFromDBJob(final String didNumber,
                                                         final ThreadIdentifier threadIdentifier,
                                                         final long beforeTimeStamp,
                                                         final int localSize) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_MSGS_BEFORE_TS_FROM_DB, didNumber)
                .runnable(new JobRunnable() {
                    private List<Message> mMessages;

                    @Override
                    public void onJobRun() {
                        if (beforeTimeStamp <= FIRST_PAGE_TS || localSize <= COUNT_TO_LOAD_FROM_SERVER) {
                            mMessages = mMsgLibraryWrapper.getMessagesForThread(
                                    threadIdentifier, FIRST_PAGE_TS, COUNT_TO_LOAD_FROM_SERVER);
                        } else {
                            mMessages = mMsgLibraryWrapper.getMessagesForThreadBeforeTs(
                                    threadIdentifier, beforeTimeStamp);
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        // Always posted as a first page, whatever the timestamp, so the list also
                        // reaches MessageSender's cache.
                        postMessagesLoadedEvent(threadIdentifier, mMessages, FIRST_PAGE_TS);
                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob createMarkAsDeliveredJob(final String didNumber,
                                               final List<String> messageIds) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_MARK_AS_DELIVERED, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();
                        Long lastUpdateTs = mMsgBridge.performBlockingJob(
                                mMsgBridgeUtils.createGetLastUpdateTsJob(), jobRunning);
                        if (lastUpdateTs == null) {
                            ASLog.e(LOG_TAG + "createMarkAsDeliveredJob: GetLastUpdateTsJob returned null.");
                            return;
                        }

                        String payload = mMsgBridge.performBlockingJob(
                                createMarkAsDeliveredWebJob(didNumber, messageIds, lastUpdateTs), jobRunning);
                        mMsgBridge.performBlockingJob(
                                createProcessMessagesPayloadJob(payload, true), jobRunning);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob<String> createMarkAsDeliveredWebJob(final String didNumber,
                                                          final List<String> messageIds,
                                                          final long lastUpdateTs) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_MARK_AS_DELIVERED)
                .build(new JobCallable<String>() {

                    String mMessagesPayload;

                    @Override
                    public void onJobRun() {
                        try {
                            EditMessageModel editMessageModel = new EditMessageModel();
                            editMessageModel.setMsgIds(messageIds);
                            editMessageModel.setLocalNumber(didNumber);
                            editMessageModel.setTimestamp(lastUpdateTs);

                            WebAPIManager webAPIManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            mMessagesPayload = webAPIManager.markAsDelivered(editMessageModel);
                        } catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                        } catch (NetworkException e) {
                            mMsgBridge.handleNetworkException(e);
                        }
                    }

                    @Override
                    public String onJobFinish() {
                        return mMessagesPayload;
                    }

                });
    }

    @CheckReturnValue
    private WorkerJob createMarkAsReadJob(final String didNumber,
                                          final List<ThreadIdentifier> threadIdentifiers) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_MARK_AS_READ, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();
                        // The local job returns the timestamp read before marking and the ids that
                        // actually needed marking.
                        Pair<Long, List<ThreadIdentifier>> markAsReadPair = mMsgBridge.performBlockingJob(
                                createMarkAsReadLocalJob(threadIdentifiers), jobRunning);
                        if (markAsReadPair == null) {
                            ASLog.e(LOG_TAG + "createMarkAsReadJob: MarkAsReadLocalJob returned null.");
                            return;
                        }
                        // The event and the unread count are posted even when no thread needed
                        // marking.
                        onThreadsMarkedAsReadLocally(jobRunning);

                        long lastUpdateTs = markAsReadPair.first;
                        List<ThreadIdentifier> mThrIdsToMark = markAsReadPair.second;
                        if (!CollectionUtils.isNullOrEmpty(mThrIdsToMark)) {
                            String payload = mMsgBridge.performBlockingJob(
                                    createMarkAsReadWebJob(didNumber, mThrIdsToMark, lastUpdateTs), jobRunning);
                            mMsgBridge.performBlockingJob(
                                    createProcessMessagesPayloadJob(payload, true), jobRunning);
                        }
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob createDeleteMessagesJob(final String didNumber,
                                              final List<Message> messages) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELETE_MSGS, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();
                        Pair<Long, List<String>> deleteMsgsPair = mMsgBridge.performBlockingJob(
                                createDeleteMessagesLocalJob(messages), jobRunning);
                        if (deleteMsgsPair == null) {
                            ASLog.e(LOG_TAG + "createDeleteMessagesJob: DeleteMessagesLocalJob returned null.");
                            return;
                        }
                        // Media files go for every message, pending or not, before the server
                        // call.
                        mMmsController.deleteMediaLocally(getMediaIds(messages));

                        long lastUpdateTs = deleteMsgsPair.first;
                        List<String> msgIdsToDelete = deleteMsgsPair.second;
                        // Pending messages are never sent to the server here; the loop below
                        // handles only ids of messages that were not pending.
                        if (!msgIdsToDelete.isEmpty()) {
                            String payload = mMsgBridge.performBlockingJob(
                                    createDeleteMessagesWebJob(didNumber, msgIdsToDelete, lastUpdateTs), jobRunning);
                            mMsgBridge.performBlockingJob(
                                    createProcessMessagesPayloadJob(payload, true), jobRunning);
                        }
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob<Pair<Long, List<ThreadIdentifier>>> createMarkAsReadLocalJob(final List<ThreadIdentifier> threadIdentifiers) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_MARK_AS_READ)
                .build(new JobCallable<Pair<Long, List<ThreadIdentifier>>>() {
                    private long mLastUpdateTs;
                    private List<ThreadIdentifier> mThreadsToMark = new ArrayList<>();

                    @Override
                    public void onJobRun() {
                        mLastUpdateTs = mMsgLibraryWrapper.getLastUpdateTS();

                        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                        for (ThreadIdentifier threadIdentifier : threadIdentifiers) {
                            com.dortevik.android.messaging.Thread thread = mMsgLibraryWrapper.getThread(threadIdentifier);
                            long unreadCount = thread.getUnreadCount();
                            if (thread.isMarkedUnread() || unreadCount > 0) {
                                mThreadsToMark.add(threadIdentifier);
                                loggerManager.logCSLEventUIEvent(GaCategory.GA_CAT_MSG_THREAD,
                                        GaAction.GA_MSG_MARK_READ, GaLabel.EVENT_USER_NO_LABEL, unreadCount);
                            }
                        }

                        if (!CollectionUtils.isNullOrEmpty(mThreadsToMark)) {
                            mMsgLibraryWrapper.markThreadsAsRead(mThreadsToMark);
                        }
                    }

                    @Override
                    public Pair<Long, List<ThreadIdentifier>> onJobFinish() {
                        return new Pair<>(mLastUpdateTs, mThreadsToMark);
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<String> createMarkAsReadWebJob(final String didNumber,
                                                     final List<ThreadIdentifier> threadIdentifiers,
                                                     final long lastUpdateTs) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_MARK_AS_READ)
                .build(new JobCallable<String>() {

                    String mMessagesPayload;

                    @Override
                    public void onJobRun() {
                        try {
                            EditMessageOrThreadModel editThreadModel = new EditMessageOrThreadModel();
                            editThreadModel.setRemoteNumbers(createThreadsNumbersForMarkOrDelete(threadIdentifiers));
                            editThreadModel.setLocalNumber(didNumber);
                            editThreadModel.setTimestamp(lastUpdateTs);
                            editThreadModel.setCreatedTo(lastUpdateTs);

                            WebAPIManager webAPIManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            mMessagesPayload = webAPIManager.markAsRead(editThreadModel);
                        }
                        catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                        }
                        catch (NetworkException e) {
                            mMsgBridge.handleNetworkException(e);
                        }
                    }

                    @Override
                    public String onJobFinish() {
                        return mMessagesPayload;
                    }

                });
    }

    @CheckReturnValue
    private WorkerJob<Pair<Long, List<String>>> createDeleteMessagesLocalJob(final List<Message> messages) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_DELETE_MSGS)
                .build(new JobCallable<Pair<Long, List<String>>>() {
                    private long mLastUpdateTs;
                    private List<String> mMsgIds = new ArrayList<>();

                    @Override
                    public void onJobRun() {
                        List<String> msgIdsPendingMsgsDelete = new ArrayList<>();
                        for (Message msg : messages) {
                            if (Message.State.PENDING.equals(msg.getState()))
                                msgIdsPendingMsgsDelete.add(msg.getClientMsgId());
                            else
                                mMsgIds.add(msg.getMsgId());
                        }

                        if (!msgIdsPendingMsgsDelete.isEmpty())
                            mMsgLibraryWrapper.deleteMessagesWithClientIds(msgIdsPendingMsgsDelete);

                        if (!mMsgIds.isEmpty())
                            mMsgLibraryWrapper.deleteMessages(mMsgIds);

                        mLastUpdateTs = mMsgLibraryWrapper.getLastUpdateTS();
                    }

                    @Override
                    public Pair<Long, List<String>> onJobFinish() {
                        return new Pair<>(mLastUpdateTs, mMsgIds);
                    }
                });
    }

    private void initDependencies(@NonNull Context context,
                                  @NonNull MessagingBridgeUtils messagingBridgeUtils,
                                  @NonNull IMessagingBridge messagingBridge,
                                  @NonNull IMessagingLibraryWrapper msgLibraryWrapper) {
        MediaRepositoryFactoryImpl factoryImpl = new MediaRepositoryFactoryImpl();
        MediaRepository mediaRepository = factoryImpl.create(messagingBridge);

        initMessageSender(messagingBridgeUtils, messagingBridge, msgLibraryWrapper);

        initMmsController(messagingBridgeUtils,
                messagingBridge,
                msgLibraryWrapper,
                new MmsStorage(context, ""),
                mediaRepository,
                new MmsProcessorFactory());
    }

    private void initMessageSender(@NonNull MessagingBridgeUtils messagingBridgeUtils,
                                   @NonNull IMessagingBridge messagingBridge,
                                   @NonNull IMessagingLibraryWrapper msgLibraryWrapper) {
        mMessageSender = new MessageSender(messagingBridgeUtils,
                messagingBridge,
                new MessageSender.MessagesAddedListener() {
                    @Override
                    public void onMessagesAdded(Collection<ThreadIdentifier> identifier) {
                        onMessagesChangedEventReceived(identifier);
                    }
                },
                new MessageSender.MessagesSenderDelegate() {
                    @Override
                    public boolean isReadyToSendMessages(String didNumber, WorkerJob jobRunning) {
                        if (isReadyToSendMessagesBlocking(jobRunning)) {
                            return true;
                        }

                        initLibraryDataByThreadsBlocking(didNumber, jobRunning);
                        return isReadyToSendMessagesBlocking(jobRunning);
                    }

                    private boolean isReadyToSendMessagesBlocking(WorkerJob jobRunning) {
                        Long lastUpdateTs = mMsgBridge.performBlockingJob(
                                mMsgBridgeUtils.createGetLastUpdateTsJob(), jobRunning);
                        return lastUpdateTs != null &&
                                isTimestampInitialized(lastUpdateTs, jobRunning);
                    }
                },
                msgLibraryWrapper);
    }

    private void initMmsController(@NonNull MessagingBridgeUtils messagingBridgeUtils,
                                   @NonNull IMessagingBridge messagingBridge,
                                   @NonNull IMessagingLibraryWrapper msgLibraryWrapper,
                                   @NonNull IMmsStorage mmsStorage,
                                   @NonNull MediaRepository mediaRepository,
                                   @NonNull MmsProcessorFactory mmsProcessorFactory) {
        mMmsController = new MmsController(getContext(),
                messagingBridgeUtils,
                messagingBridge,
                msgLibraryWrapper,
                mmsStorage,
                mediaRepository,
                mmsProcessorFactory);
    }

    @CheckReturnValue
    private WorkerJob createDeleteThreadsJob(final String didNumber,
                                              final List<ThreadIdentifier> threadIdentifiers) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_DELETE_THREADS, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();

                        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                        loggerManager.logCSLEventUIEvent(GaCategory.GA_CAT_MSG_THREAD, GaAction.GA_MSG_DELETE);

                        Long lastUpdateTs = mMsgBridge.performBlockingJob(
                                createDeleteThreadsLocalJob(threadIdentifiers), jobRunning);
                        if (lastUpdateTs == null) {
                            ASLog.e(LOG_TAG + "createDeleteThreadsJob: DeleteThreadsLocalJob returned null.");
                            // On local failure the ids leave the cache, so the threads appear
                            // again in later lists.
                            clearDeletedThreadsInCache(threadIdentifiers);
                            return;
                        }

                        mMmsController.deleteMediaLocallyByThreadIds(threadIdentifiers);

                        // A failed web call yields a null payload, which processing only logs; the
                        // cache is still cleared below.
                        String payload = mMsgBridge.performBlockingJob(
                                createDeleteThreadsWebJob(didNumber, threadIdentifiers, lastUpdateTs), jobRunning);
                        mMsgBridge.performBlockingJob(
                                createProcessMessagesPayloadJob(payload, true), jobRunning);
                        clearDeletedThreadsInCache(threadIdentifiers);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob<Long> createDeleteThreadsLocalJob(final List<ThreadIdentifier> threadIdentifiers) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_DELETE_THREADS)
                .build(new JobCallable<Long>() {
                    private long mLastUpdateTs;

                    @Override
                    public void onJobRun() {
                        mMsgLibraryWrapper.deleteThreads(threadIdentifiers);
                        mLastUpdateTs = mMsgLibraryWrapper.getLastUpdateTS();
                    }

                    @Override
                    public Long onJobFinish() {
                        return mLastUpdateTs;
                    }
                });
    }

    private void onMessagesChangedEventReceived(final Collection<ThreadIdentifier> threadIdentifiers) {
        // Null or empty collections are only logged; otherwise a DID job posts the change and a
        // fresh unread count.
        if (CollectionUtils.isNullOrEmpty(threadIdentifiers)) {
            ASLog.e(LOG_TAG + "onMessagesChangedEventReceived: threadIdentifiers list is empty");
            return;
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createOnMessagesChangedEventReceivedJob(threadIdentifiers, didNumber);
            }
        });
    }

    @CheckReturnValue
    private WorkerJob createOnMessagesChangedEventReceivedJob(
            final Iterable<ThreadIdentifier> threadIdentifiers, final String didNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_ON_MSGS_CHANGED, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        getEventBus().post(new MessagesChangedEvent(threadIdentifiers));
                        sendUnreadMessagesCountFromDB(getWorkerJob());
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    private void onMessagesNotificationReceivedEvent(final List<Message> messages) {
        // Null or empty lists are only logged; otherwise a DID job decides whether and how to
        // notify.
        if (CollectionUtils.isNullOrEmpty(messages)) {
            ASLog.e(LOG_TAG + "onMessagesNotificationReceivedEvent: messages is null or empty.");
            return;
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createOnMessagesNotificationJob(messages, didNumber);
            }
        });
    }

    @CheckReturnValue
    private WorkerJob createOnMessagesNotificationJob(
            final List<Message> messages, final String didNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_ON_MSGS_NOTIFICATIONS_RECEIVED, didNumber)
                .runnable(new JobRunnable() {

                    @Override
                    public void onJobRun() {
                        onNotificationReceived(messages, didNumber, getWorkerJob());
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    private void onNotificationReceived(List<Message> messages, String did, WorkerJob jobRunning) {
        // Notifies only while the user session is active and notifications are enabled for the
        // DID. Messages are grouped by type and thread before display.
        ILoginManager loginManager = (ILoginManager) ServiceManager.getInstance().getManager("login");
        if (loginManager.isUserSessionActive()) {
            IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance()
                    .getManagerV2("messaging_setting_manager");
            if (messagingSettingsManager.isEnabledNotificationFor(did)) {
                MessagingNotifications mngMsgNotifications = new MessagingNotifications();
                mngMsgNotifications.fillMessages(messages);

                processMessagingNotifications(mngMsgNotifications, did, jobRunning);
            }
        } else {
            ASLog.e(LOG_TAG + "onNotificationReceived: we are not logged in. Ignore");
        }
    }

    private void onMessagesDelivered(@NonNull final List<String> messageIds) {
        // Null or empty id lists are only logged; otherwise a DID job marks the ids delivered on
        // the server.
        ASLog.d(LOG_TAG + "onMessagesDeliveredReceived");

        if (CollectionUtils.isNullOrEmpty(messageIds)) {
            ASLog.d(LOG_TAG + "onMessagesDeliveredReceived: messageIds is null or empty.");
            return;
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createMarkAsDeliveredJob(didNumber, messageIds);
            }
        });
    }

    private void onMessagesReadByOtherUser(@NonNull final List<ThreadIdentifier> threadIdentifiers) {
        // Null or empty lists are only logged; otherwise a DID job cancels notifications for those
        // threads.
        ASLog.d(LOG_TAG + "onMessagesReadByOtherUser");

        if (CollectionUtils.isNullOrEmpty(threadIdentifiers)) {
            ASLog.d(LOG_TAG + "onMessagesReadByOtherUser: threadIdentifiers is null or empty.");
            return;
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createCancelNotificationsForRemoteNumbersJob(threadIdentifiers, didNumber);
            }
        });
    }

    @CheckReturnValue
    private WorkerJob createCancelNotificationsForRemoteNumbersJob(
            final List<ThreadIdentifier> threadIdentifiers, final String did) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_ON_READ_BY_OTHER_USER, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance()
                                .getManagerV2("messaging_setting_manager");
                        mHelper.cancelNotifications(threadIdentifiers,
                                messagingSettingsManager.getBoxIdByDid(did));
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    private void onMessagesDeleted(@NonNull final List<Message> deletedMessages) {
        // Null or empty lists are only logged; otherwise a DID job clears notifications and local
        // media for the deleted messages.
        ASLog.d(LOG_TAG + "onMessagesDeleted");
        if (CollectionUtils.isNullOrEmpty(deletedMessages)) {
            ASLog.d(LOG_TAG + "onMessagesDeleted: deletedMessages is null or empty.");
            return;
        }

        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createMessagesDeletedJob(deletedMessages, didNumber);
            }
        });
    }

    @CheckReturnValue
    private WorkerJob createMessagesDeletedJob(final List<Message> deletedMessages,
                                               final String did) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_ON_MSGS_DELETED, did)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mHelper.cancelNotificationsByDeletedMsgs(deletedMessages);
                        mMmsController.deleteMediaLocally(getMediaIds(deletedMessages));
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    private List<String> getMediaIds(@NonNull List<Message> deletedMessages) {
        // Collects the ids of every media item of each message that reports media. An empty input
        // gives an empty list.
        List<String> mediaIds = new ArrayList<>();

        for (Message message : deletedMessages) {
            if (message.isMediaPresent()) {
                for (MessageMedia media : message.getMedia()) {
                    mediaIds.add(media.getId());
                }
            }
        }

        return mediaIds;
    }

    private void initLibraryDataByThreads() {
        // Triggered by the library's reinit callback. It queues a full first-page thread load from
        // the server for the current DID.
        ASLog.d("MessagingManager: initLibraryDataByThreads");
        mMsgBridge.performDidJob(new IMessagingBridge.DidJobProvider() {
            @Override
            public WorkerJob provideDidJob(String didNumber) {
                return createInitLibraryDataByThreadsJob(didNumber);
            }
        });
    }

    private WorkerJob createInitLibraryDataByThreadsJob(final String didNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_INIT_LIBRARY_DATA_BY_THREADS, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        initLibraryDataByThreadsBlocking(didNumber, getWorkerJob());
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @SuppressWarnings("unchecked")
    private void onThreadsMarkedAsReadLocally(WorkerJob jobRunning) {
        ASLog.d(LOG_TAG + "onThreadsMarkedAsReadLocally");
        getEventBus().post(new ThreadsMarkedEvent());
        sendUnreadMessagesCountFromDB(jobRunning);
    }

    @SuppressWarnings("unchecked")
    private void processMessagingNotifications(
            @NonNull MessagingNotifications mngMsgNotifications,
            @NonNull String did, @NonNull WorkerJob jobRunning) {
        if (mngMsgNotifications.isEmptyNotifications()) {
            return;
        }

        WorkerJob<HashMap<String, ContactModel>> getContactsJob = createGetContactsJob();
        HashMap<String, ContactModel> numbersWithContactModels =
                mMsgBridge.performBlockingJob(getContactsJob, jobRunning);

        WorkerJob job = createShowNotificationsJob(mngMsgNotifications, numbersWithContactModels, did);
        mMsgBridge.performBlockingJob(job, jobRunning);
    }

    @CheckReturnValue
    private WorkerJob<Void> createShowNotificationsJob(
            @NonNull final MessagingNotifications msgNotifications,
            @NonNull final HashMap<String, ContactModel> numbersWithContactModels,
            @NonNull final String did) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_SHOW_NOTIFICATION)
                .build(new JobCallable<Void>() {
                    final List<MessagingNotificationData> notificationsData = new ArrayList<>();

                    @Override
                    public void onJobRun() {
                        for (IMessagingManager.MessagingNotificationType msgType :
                                IMessagingManager.MessagingNotificationType.values()) {
                            if (!msgNotifications.isEmptyNotifications(msgType)) {
                                for (Map.Entry<ThreadIdentifier, Message> entry :
                                        msgNotifications.getNotificationsByType(msgType).entrySet()) {
                                    ThreadIdentifier threadIdentifier = entry.getKey();
                                    List<Message> messages;

                                    if (IMessagingManager.MessagingNotificationType.INCOMING_MESSAGES.equals(msgType)) {
                                        messages = mMsgLibraryWrapper.getUnreadMessagesForThread(threadIdentifier);
                                        if (CollectionUtils.isNullOrEmpty(messages)) {
                                            messages = null;
                                        }
                                    } else {
                                        messages = Collections.singletonList(entry.getValue());
                                    }

                                    if (!CollectionUtils.isNullOrEmpty(messages)) {
                                        final IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance()
                                                .getManagerV2("messaging_setting_manager");
                                        final MessagingBoxDomainModel messagingBoxDomainModel = messagingSettingsManager.getBoxByDid(did);
                                        if (messagingBoxDomainModel == null) {
                                            return;
                                        }

                                        final MessagingNotificationData data = new MessagingNotificationData(messagingBoxDomainModel.getBoxId(),
                                                threadIdentifier, msgType, messages);
                                        notificationsData.add(data);

                                        MMLogHelper.logMMMsgNotificationShow(msgType);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public Void onJobFinish() {
                        // Notifications are shown only if the DID is still the target DID when the
                        // job finishes; otherwise this is logged.
                        if (mMsgBridgeUtils.isTargetDid(did)) {
                            mHelper.showNotifications(notificationsData, numbersWithContactModels);
                        } else {
                            ASLog.e(LOG_TAG + "createShowNotificationsJob: did is not active: " + did);
                        }
                        return null;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<HashMap<String, ContactModel>> createGetContactsJob() {
        return new WorkerJob.Builder()
                .groupId(MSG_GET_CONTACTS_GROUP_ID)
                .build(new JobCallable<HashMap<String, ContactModel>>() {
                    private HashMap<String, ContactModel> mNumbersWithContacts;

                    @Override
                    public void onJobRun() {
                        IContactsManager contactsManager = (IContactsManager) ServiceManager.getInstance().getManager("contacts");
                        mNumbersWithContacts = contactsManager.getAllNumbersWithContacts(true);
                    }

                    @Override
                    public HashMap<String, ContactModel> onJobFinish() {
                        return mNumbersWithContacts;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob createSetupDidNumberJob(final String localNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_SETUP_DID)
                .runnable(new JobRunnable() {
                    // These fields are set when the job object is built, not when it runs.
                    private final AccountManager accountManager =
                            (AccountManager) ServiceManager.getInstance().getManager("account");

                    private final IMessagingSettingsManager messagingSettingsManager =
                            (IMessagingSettingsManager) ServiceManager.getInstance().getManagerV2("messaging_setting_manager");

                    @Override
                    public void onJobRun() {
                        // The stored DID and the library's local number both use the messaging
                        // format of the given number.
                        final String messagingDid = PhoneNumberFormatter.getMessagingFormatNumber(localNumber);
                        AccountModel currentAccount = accountManager.getCurrentAccount();
                        if (currentAccount == null || !currentAccount.isActive()) {
                            return;
                        }

                        ASLog.d(LOG_TAG + "SETUP local number: " + messagingDid);

                        String oldDid = currentAccount.getMessagingDID();
                        // Only a change from a non-empty, different DID resets the deferred state
                        // and mThreadIdForJob and cancels jobs tagged for the old DID.
                        if (!TextUtils.isEmpty(oldDid) && !oldDid.equals(messagingDid)) {
                            String oldTag = mMsgBridgeUtils.getDidJobTag(oldDid);
                            ASLog.d(LOG_TAG + "CANCEL jobs with tag: " + oldTag);

                            synchronized (MessagingManager.this) {
                                mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.NONE;
                                mThreadIdForJob = null;
                            }

                            MessagingManager.this.cancelJob(null, oldTag);
                        }

                        // The status is set to SUCCESS here, which
                        // getUpdatesAndRetryIfNeededBlocking requires before it fetches anything.
                        currentAccount.setMessagingDID(messagingDid);
                        currentAccount.setDidStatus(DidsWithStatus.DidStatus.SUCCESS);
                        accountManager.updateAccount(currentAccount);
                        clearDeletedThreadsInCache(null);

                        messagingSettingsManager.updateMessagesUnreadCounts();

                        WorkerJob jobRunning = getWorkerJob();

                        // The library's local number is switched before the update fetch below.
                        mMsgBridge.performBlockingJob(createSetupLocalDidJob(messagingDid), jobRunning);

                        ILoggerManager loggerManager =
                                (ILoggerManager) ServiceManager.getInstance().getManager("logger");

                        loggerManager.logCSLEventUIEvent(GaCategory.GA_CAT_PREFERENCES, GaAction.GA_MSG_MESSAGING_INBOX_SAVED);

                        sendUnreadMessagesCountFromDB(jobRunning);
                        getUpdatesAndRetryIfNeededBlocking(messagingDid, true, jobRunning);
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    private void updateDIDStatusBlocking(final WorkerJob jobRunning) {
        // Refreshes box preferences synchronously in a nested web job, so the DID status can be
        // updated before the caller checks it again.
        WorkerJob updateDIDStatusJob = mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_UPDATE_DID_STATUS)
                .build(new JobCallable<Void>() {
                    @Override
                    public void onJobRun() {
                        IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance()
                                .getManagerV2("messaging_setting_manager");
                        messagingSettingsManager.updateBoxPreferencesBlocking();
                    }

                    @Override
                    public Void onJobFinish() {
                        return null;
                    }
                });

        mMsgBridge.performBlockingJob(updateDIDStatusJob, jobRunning);
    }

    @CheckReturnValue
    private WorkerJob<Void> createSetupLocalDidJob(final String messagingDid) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_SETUP_DID)
                .build(new JobCallable<Void>() {
                    @Override
                    public void onJobRun() {
                        mMsgLibraryWrapper.setLocalNumber(messagingDid);
                    }

                    @Override
                    public Void onJobFinish() {
                        return null;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob createProcessMessagingPushJob(final String didNumber,
                                                    final long pushTs) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_PROCESS_MESSAGING_PUSH, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        getUpdatesAndRetryIfNeededBlocking(
                                didNumber, false, getWorkerJob());
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob<String> createGetNextStartKeyForThreadsJob() {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_NEXT_START_KEY_FOR_THREADS)
                .build(new JobCallable<String>() {
                    private String mNextStartKey;

                    @Override
                    public void onJobRun() {
                        mNextStartKey = mMsgLibraryWrapper.getNextStartKeyForThreads();
                    }

                    @Override
                    public String onJobFinish() {
                        return mNextStartKey;
                    }
                });
    }

    /**
     * Any non-zero timestamp counts as initialised. At zero, the threads next start key decides:
     * it must be non-null and differ from the library's unknown key. Example: timestamp 0 with a
     * real start key from an earlier thread page still counts as initialised.
     */
    private boolean isTimestampInitialized(long lastUpdatedTs, WorkerJob jobRunning) {
        if (lastUpdatedTs != TIMESTAMP_NOT_INITIALIZED) {
            return true;
        }

        String nextStartKey = mMsgBridge.performBlockingJob(
                createGetNextStartKeyForThreadsJob(), jobRunning);
        return isNextStartKeyInitialized(nextStartKey);
    }

    private void getUpdatesAndRetryIfNeededBlocking(
            @NonNull String didNumber, boolean shouldRetry, @NonNull WorkerJob jobRunning) {
        getUpdatesAndRetryIfNeededBlocking(didNumber, shouldRetry, false, jobRunning);
    }

    private void getUpdatesAndRetryIfNeededBlocking(
            @NonNull String didNumber, boolean shouldRetry, boolean initFromGetThreads, @NonNull WorkerJob jobRunning) {
        AccountManager accountManager = (AccountManager) ServiceManager.getInstance().getManager("account");
        AccountModel currentAccount = accountManager.getCurrentAccount();

        if (currentAccount == null || !currentAccount.isActive()) {
            ASLog.e(LOG_TAG + "getUpdatesAndRetryIfNeeded: account is not active.");
            return;
        }

        // NOT_AVAILABLE triggers a blocking box preference refresh; the status is then read again
        // from the same account object.
        if (currentAccount.getDidStatus() == DidsWithStatus.DidStatus.NOT_AVAILABLE) {
            updateDIDStatusBlocking(jobRunning);
        }

        if (currentAccount.getDidStatus() != DidsWithStatus.DidStatus.SUCCESS) {
            ASLog.e(LOG_TAG + "getUpdatesAndRetryIfNeededBlocking: Did status is not sucess to get updates.");
            return;
        }

        Long lastUpdateTs = mMsgBridge.performBlockingJob(
                mMsgBridgeUtils.createGetLastUpdateTsJob(), jobRunning);
        if (lastUpdateTs == null) {
            ASLog.e(LOG_TAG + "getUpdatesAndRetryIfNeeded: GetLastUpdateTsJob returned null.");
            return;
        }

        // With no sync point there is nothing to diff against, so the library is filled by a
        // first-page thread load instead.
        if (!isTimestampInitialized(lastUpdateTs, jobRunning)) {
            ASLog.e(LOG_TAG + "getUpdatesAndRetryIfNeeded: lastUpdateTs is not initialized");
            // Skipped when called from a get-threads job, because that job has just loaded threads
            // itself.
            if (!initFromGetThreads)
                initLibraryDataByThreadsBlocking(didNumber, jobRunning);
            return;
        }

        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logMMMsgGetChanges(didNumber, lastUpdateTs);

        String payload = mMsgBridge.performBlockingJob(
                createGetMessagesUpdatePayloadJob(didNumber, lastUpdateTs), jobRunning);

        mMsgBridge.performBlockingJob(
                createProcessMessagesPayloadJob(payload, true), jobRunning);

        // Retry runs after the update payload is processed, so it sees the latest local states.
        if (shouldRetry) {
            RetryBundle retryBundle = mMsgBridge.performBlockingJob(
                    createGetPendingMessagesJob(), jobRunning);
            if (retryBundle == null) {
                ASLog.e(LOG_TAG + "getUpdatesAndRetryIfNeeded: GetPendingMessagesJob returned null.");
                return;
            }

            if (!CollectionUtils.isNullOrEmpty(retryBundle.pendingDeleteMessages)) {
                List<String> msgIdsToDelete = new ArrayList<>();
                for (Message msg : retryBundle.pendingDeleteMessages) {
                    msgIdsToDelete.add(msg.getMsgId());
                }

                MMLogHelper.logMMMsgRetry(didNumber, Message.State.PENDING_DELETE, retryBundle.pendingDeleteMessages.size());
                loggerManager.logCSLEventUIEvent(GaCategory.GA_CAT_MSG_MESSAGE,
                        GaAction.GA_MSG_RETRY_DELETE_PENDING);
                // Pending deletes are resent by server id with the timestamp captured in the
                // bundle, not the one read above.
                String deletePayload = mMsgBridge.performBlockingJob(
                        createDeleteMessagesWebJob(didNumber, msgIdsToDelete, retryBundle.lastUpdatedTs),
                        jobRunning);
                mMsgBridge.performBlockingJob(
                        createProcessMessagesPayloadJob(deletePayload, true), jobRunning);
            }
            if (!CollectionUtils.isNullOrEmpty(retryBundle.pendingMessages)) {
                MMLogHelper.logMMMsgRetry(didNumber, Message.State.PENDING, retryBundle.pendingMessages.size());
                loggerManager.logCSLEventUIEvent(GaCategory.GA_CAT_MSG_MESSAGE,
                        GaAction.GA_MSG_RETRY_SEND_PENDING);
                // Pending sends are handed to MessageSender, which runs under the same parent job.
                mMessageSender.sendPendingMessages(didNumber, retryBundle.pendingMessages, jobRunning);
            }
        }
    }

    @CheckReturnValue
    private WorkerJob<String> createDeleteWebJob(final String didNumber,
                                                 final List<String> msgIdsToDelete,
                                                 final List<ThreadIdentifier> threadIdentifiers,
                                                 final long lastUpdateTs) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_DELETE_MSGS).build(new JobCallable<String>() {

            private String mMessagesPayload;

            @Override
            public void onJobRun() {
                try {
                    EditMessageOrThreadModel editMessageModel = new EditMessageOrThreadModel();
                    editMessageModel.setLocalNumber(didNumber);
                    editMessageModel.setRemoteNumbers(createThreadsNumbersForMarkOrDelete(threadIdentifiers));
                    editMessageModel.setMsgIds(msgIdsToDelete);
                    editMessageModel.setTimestamp(lastUpdateTs);
                    editMessageModel.setCreatedTo(lastUpdateTs);

                    WebAPIManager webAPIManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                    mMessagesPayload = webAPIManager.deleteMessages(editMessageModel);
                }
                catch (IOException e) {
                    ASLog.e(LOG_TAG, e);
                }
                catch (NetworkException e) {
                    mMsgBridge.handleNetworkException(e);
                }
            }

            @Override
            public String onJobFinish() {
                return mMessagesPayload;
            }

        });
    }

    @CheckReturnValue
    private WorkerJob<String> createDeleteMessagesWebJob(final String didNumber,
                                                         final List<String> msgIdsToDelete,
                                                         final long lastUpdateTs) {
        return createDeleteWebJob(didNumber, msgIdsToDelete, null, lastUpdateTs);
    }

    @CheckReturnValue
    private WorkerJob<String> createDeleteThreadsWebJob(final String didNumber,
                                                        final List<ThreadIdentifier> threadIdentifiers,
                                                        final long lastUpdateTs) {
        return createDeleteWebJob(didNumber, null, threadIdentifiers, lastUpdateTs);
    }

    @CheckReturnValue
    private WorkerJob<RetryBundle> createGetPendingMessagesJob() {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_PENDING_MSGS)
                .build(new JobCallable<RetryBundle>() {

                    private List<Message> pendingMessages;
                    private List<Message> pendingDeletedMessages;
                    private long lastUpdateTs;

                    @Override
                    public void onJobRun() {
                        lastUpdateTs = mMsgLibraryWrapper.getLastUpdateTS();
                        pendingMessages = mMsgLibraryWrapper.getPendingMessages();
                        pendingDeletedMessages = mMsgLibraryWrapper.getPendingDeleteMessages();
                    }

                    @Override
                    public RetryBundle onJobFinish() {
                        return new RetryBundle(pendingMessages, pendingDeletedMessages, lastUpdateTs);
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<String> createGetMessagesUpdatePayloadJob(final String didNumber,
                                                                final long lastUpdateTs) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_GET_MSGS_PAYLOAD)
                .build(new JobCallable<String>() {
                    private String mMessagesPayload;

                    @Override
                    public void onJobRun() {
                        try {
                            WebAPIManager webAPIManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            mMessagesPayload = webAPIManager.getMessages(didNumber, lastUpdateTs);
                        } catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                        } catch (NetworkException e) {
                            mMsgBridge.handleNetworkException(e);
                        }
                    }

                    @Override
                    public String onJobFinish() {
                        return mMessagesPayload;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<Void> createProcessMessagesPayloadJob(final String messagesPayload,
                                                            final boolean notifiable) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_PROCESS_MSGS_PAYLOAD)
                .build(new JobCallable<Void>() {
                    @Override
                    public void onJobRun() {
                        if (messagesPayload != null) {
                            mMsgLibraryWrapper.processPayload(messagesPayload, notifiable);
                        } else {
                            ASLog.d(LOG_TAG + "createProcessMessagesPayloadJob: messagesPayload is null.");
                        }
                    }

                    @Override
                    public Void onJobFinish() {
                        return null;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob createGetThreadsJob(long timeStamp, int offset, boolean needUpdate,
                                          GetAllThreadsJobRunType jobStartType, String didNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_GET_THREADS, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        WorkerJob jobRunning = getWorkerJob();
                        boolean doAdditionalJob = getThreadsBlocking(timeStamp, offset, needUpdate,
                                didNumber, jobStartType, jobRunning);
                        if (doAdditionalJob) {
                            getUpdatesAndRetryIfNeededBlocking(didNumber, false, true,
                                    jobRunning);
                        }
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    private void initLibraryDataByThreadsBlocking(@NonNull String didNumber,
                                                  @NonNull WorkerJob jobRunning) {
        getThreadsBlocking(FIRST_PAGE_TS, WITHOUT_OFFSET, true, didNumber,
                GetAllThreadsJobRunType.INIT, jobRunning);
    }

    private boolean isGetAllThreadsJobObsoleted(GetAllThreadsJobRunType jobRunType, boolean needUpdate,
                                                long timeStamp, int offset) {
        if (!isGetThreadsFirstPageJob(timeStamp, offset)) {
            return false;
        }

        if (jobRunType == GetAllThreadsJobRunType.INIT) {
            return false;
        }

        synchronized (MessagingManager.this) {
            if (!THREAD_ID_GET_ALL_THREADS.equals(mThreadIdForJob)) {
                if (mDeferredGetAllThreadsJob == DeferredGetAllThreadsJob.SERVER) {
                    return true;
                }
                if (!needUpdate && mDeferredGetAllThreadsJob != DeferredGetAllThreadsJob.NONE) {
                    return true;
                }
                if (jobRunType == GetAllThreadsJobRunType.USER && !needUpdate) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean getThreadsBlocking(long timeStamp, int offset, boolean needUpdate,
                                       String didNumber, GetAllThreadsJobRunType jobRunType,
                                       WorkerJob jobRunning) {
        boolean isGetThreadFirstPageJob = isGetThreadsFirstPageJob(timeStamp, offset);
        if (isGetThreadFirstPageJob) {
            synchronized (MessagingManager.this) {
                // A cache-only first-page job is upgraded if a SERVER request was deferred
                // meanwhile, and the deferred state is consumed.
                if (!needUpdate) {
                    needUpdate = (mDeferredGetAllThreadsJob == DeferredGetAllThreadsJob.SERVER);
                }
                mDeferredGetAllThreadsJob = DeferredGetAllThreadsJob.NONE;
            }
        }

        if (isGetAllThreadsJobObsoleted(jobRunType, needUpdate, timeStamp, offset)) {
            return false;
        }

        int countToGetCache = getCountForCachedData(timeStamp);
        Pair<List<com.dortevik.android.messaging.Thread>, String> threadsPairFromCache = mMsgBridge.performBlockingJob(
                createGetCachedThreadsAndNextStartKeyJob(timeStamp, countToGetCache), jobRunning);

        // Checked again after the cache read, since a newer request may have arrived while it ran.
        if (isGetAllThreadsJobObsoleted(jobRunType, needUpdate, timeStamp, offset)) {
            return false;
        }

        List<com.dortevik.android.messaging.Thread> threads;
        if (threadsPairFromCache == null) {
            ASLog.e(LOG_TAG + "getThreadsBlocking: GetCachedThreadsAndNextStartKeyJob returned null.");
            threads = null;
        } else {
            threads = threadsPairFromCache.first;
            String nextStartKey = threadsPairFromCache.second;

            List<com.dortevik.android.messaging.Thread> threadsFromJob = null;
            // The server is asked when a refresh is wanted, or when the cache is short and not
            // fully loaded. Example: 18 cached threads on the first page, under 25, with a start
            // key other than no-more-data, so 25 are requested from that key.
            if (needUpdate || isNeedToLoadMore(threads, nextStartKey, countToGetCache)) {
                String threadsPayload = mMsgBridge.performBlockingJob(
                        createGetThreadsPayloadJob(didNumber, nextStartKey, COUNT_TO_LOAD_FROM_SERVER),
                        jobRunning);

                if (threadsPayload != null) {
                    ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                    loggerManager.logMMMsgProcessThreadsPayload(didNumber, offset);

                    threadsFromJob = mMsgBridge.performBlockingJob(
                            createGetThreadsFromPayloadJob(threadsPayload, timeStamp, countToGetCache),
                            jobRunning);
                }
            }
            // A failed server load keeps the cached threads, which are then posted.
            if (threadsFromJob != null) {
                threads = threadsFromJob;
            }
        }

        // Posted even when the cache read failed; null threads become an empty list.
        sendUnreadMessagesCountFromDB(jobRunning);
        postThreads(threads, timeStamp);
        synchronized (MessagingManager.this) {
            // The marker is cleared only if no newer request replaced it.
            if (THREAD_ID_GET_ALL_THREADS.equals(mThreadIdForJob)) {
                mThreadIdForJob = null;
            }
            return needUpdate;
        }
    }

    @CheckReturnValue
    private WorkerJob<Pair<List<com.dortevik.android.messaging.Thread>, String>> createGetCachedThreadsAndNextStartKeyJob(final long timeStamp, final int count) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_CACHED_THREADS_AND_NEXT_START_KEY)
                .build(new JobCallable<Pair<List<com.dortevik.android.messaging.Thread>, String>>() {

                    private List<com.dortevik.android.messaging.Thread> mThreads;
                    private String mNextStartKey;

                    @Override
                    public void onJobRun() {
                        mThreads = mMsgLibraryWrapper.getThreadsList(timeStamp, count);
                        mNextStartKey = mMsgLibraryWrapper.getNextStartKeyForThreads();
                    }

                    @Override
                    public Pair<List<com.dortevik.android.messaging.Thread>, String> onJobFinish() {
                        return new Pair<>(mThreads, mNextStartKey);
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<String> createGetThreadsPayloadJob(final String didNumber,
                                                         final String nextStartKey, final int count) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_GET_THREADS_PAYLOAD)
                .build(new JobCallable<String>() {
                    private String mThreadsPayload;

                    @Override
                    public void onJobRun() {
                        try {
                            WebAPIManager webAPIManager = (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            mThreadsPayload = isNeedToLoadFirstPage(nextStartKey) ?
                                    webAPIManager.getFirstThreadsPage(didNumber, count) :
                                    webAPIManager.getThreads(didNumber, nextStartKey, count);
                        } catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                        } catch (NetworkException e) {
                            mMsgBridge.handleNetworkException(e);
                        }
                    }

                    @Override
                    public String onJobFinish() {
                        return mThreadsPayload;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<List<com.dortevik.android.messaging.Thread>> createGetThreadsFromPayloadJob(
            final String threadsPayload, final long timestamp, final int count) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_THREADS_FROM_PAYLOAD)
                .build(new JobCallable<List<com.dortevik.android.messaging.Thread>>() {
                    private List<com.dortevik.android.messaging.Thread> threads;

                    @Override
                    public void onJobRun() {
                        mMsgLibraryWrapper.processThreadsPayload(threadsPayload);
                        threads = mMsgLibraryWrapper.getThreadsList(timestamp, count);
                    }

                    @Override
                    public List<com.dortevik.android.messaging.Thread> onJobFinish() {
                        return threads;
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void postThreads(List<com.dortevik.android.messaging.Thread> threads, long timeStamp) {
        List<ThreadContainer> threadContainers =
                convertThreadsToThreadContainers(filterDeletedThreads(threads));

        if (timeStamp == FIRST_PAGE_TS) {
            getEventBus().post(new ThreadsReceivedEvent(threadContainers));
        } else {
            getEventBus().post(new ThreadsNextLoadedEvent(threadContainers));
        }
    }

    private Collection<com.dortevik.android.messaging.Thread> filterDeletedThreads(
            Collection<com.dortevik.android.messaging.Thread> threads) {
        Set<ThreadIdentifier> cache;
        synchronized (this) {
            cache = new HashSet<>(deletedThreadsCache);
        }

        List<com.dortevik.android.messaging.Thread> filteredThreads = new ArrayList<>();
        // Threads may be missing when the cached or loaded list could not be obtained.
        if (threads == null) {
            return filteredThreads;
        }
        for (com.dortevik.android.messaging.Thread thread : threads) {
            if (!cache.contains(thread.getThreadIdentifier())) {
                filteredThreads.add(thread);
            }
        }
        return filteredThreads;
    }

    @SuppressWarnings("unchecked")
    private void sendUnreadMessagesCountFromDB(WorkerJob jobRunning) {
        Integer unreadMsgsCount = mMsgBridge.performBlockingJob(
                createGetUnreadCountersFromDatabaseJob(), jobRunning);
        if (unreadMsgsCount != null) {
            getEventBus().post(new UnreadMessagesCountReceivedEvent(unreadMsgsCount));
        } else {
            ASLog.e(LOG_TAG + "sendUnreadMessagesCountFromDB: GetUnreadCountersFromDatabaseJob returned null.");
        }
    }

    private List<ThreadContainer> convertThreadsToThreadContainers(Collection<com.dortevik.android.messaging.Thread> threads) {
        // Null or empty input gives an empty list. Otherwise the order is kept, and one contacts
        // finder serves every thread.
        int size = threads == null ? 0 : threads.size();
        List<ThreadContainer> threadContainers = new ArrayList<>(size);

        if (size == 0) {
            return threadContainers;
        }

        ContactsFinder contactsFinder = ContactsFinderFactory.create(FinderType.MESSAGES);
        int i = 0;
        for (com.dortevik.android.messaging.Thread currentThread : threads) {
            ThreadContainer currentContainer = getContainerForThread(currentThread, contactsFinder);
            threadContainers.add(i++, currentContainer);
        }

        return threadContainers;
    }

    private ThreadContainer getContainerForThread(
            @NonNull com.dortevik.android.messaging.Thread thread,
            @NonNull ContactsFinder contactsFinder) {
        ThreadContainer threadContainer = new ThreadContainer();
        threadContainer.setThread(thread);
        HashMap<String, Contact> contactMap = new HashMap<>();
        for (String number : thread.getThreadIdentifier().getRemoteNumbers()) {
            contactMap.put(number, contactsFinder.findBlocking(number, null));
        }
        threadContainer.setContactsV2(contactMap);
        return threadContainer;
    }

    @CheckReturnValue
    private WorkerJob<Integer> createGetUnreadCountersFromDatabaseJob() {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_UNREAD_COUNTERS_FROM_DB)
                .build(new JobCallable<Integer>() {
                    private int unreadMessagesCount;
                    @Override
                    public void onJobRun() {
                        unreadMessagesCount = mMsgLibraryWrapper.getUnreadMessagesCount();
                    }

                    @Override
                    public Integer onJobFinish() {
                        return unreadMessagesCount;
                    }
                });
    }

    /**
     * True when any formatted number is null or empty. Example: ["123", ""] gives true, and the
     * caller skips the request.
     */
    private boolean hasInvalidNumbers(List<String> numbers) {
        for (String number : numbers) {
            if (TextUtils.isEmpty(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers must hold the manager's monitor. True when another load has replaced this thread's
     * id in mThreadIdForJob.
     */
    private boolean isGetMessagesJobInvalidated(ThreadIdentifier id) {
        return !id.getId().equals(mThreadIdForJob);
    }

    @CheckReturnValue
    private WorkerJob createCommonGetMessagesJob(final ThreadIdentifier threadIdentifier,
                                                 final long beforeTimeStamp,
                                                 final String didNumber) {
        return mMsgBridgeUtils.createMessagingBuilder(TAG_GET_MESSAGE_PAYLOAD, didNumber)
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        if (beforeTimeStamp == FIRST_PAGE_TS) {
                            synchronized (MessagingManager.this) {
                                if (isGetMessagesJobInvalidated(threadIdentifier)) {
                                    return;
                                }
                            }
                        }

                        List<String> msgFormatNumbers =
                                PhoneNumberFormatter.getMessagingWebRequestFormatNumbers(threadIdentifier.getRemoteNumbers());
                        if (hasInvalidNumbers(msgFormatNumbers)) {
                            // Invalid numbers post whatever is passed, here null, so the UI still
                            // gets a reply.
                            finishJob(threadIdentifier, null, beforeTimeStamp);
                            return;
                        }

                        WorkerJob jobRunning = getWorkerJob();
                        int countToGetCache = getCountForCachedData(beforeTimeStamp);
                        Pair<List<Message>, String> messagesPairFromCache =
                                mMsgBridge.performBlockingJob(
                                        createGetCachedMessagesAndNextStartKeyJob(
                                                threadIdentifier, beforeTimeStamp, countToGetCache),
                                        jobRunning);
                        if (messagesPairFromCache == null) {
                            ASLog.e(LOG_TAG + "createCommonGetMessagesJob: GetCachedMessagesAndNextStartKeyJob returned null.");
                            finishJob(threadIdentifier, null, beforeTimeStamp);
                            return;
                        }

                        List<Message> messages = messagesPairFromCache.first;
                        String nextStartKey = messagesPairFromCache.second;

                        if (!isNeedToLoadMore(messages, nextStartKey, countToGetCache)) {
                            finishJob(threadIdentifier, messages, beforeTimeStamp);
                            return;
                        }

                        // Checked again just before the network call, the slowest step.
                        if (beforeTimeStamp == FIRST_PAGE_TS) {
                            synchronized (MessagingManager.this) {
                                if (isGetMessagesJobInvalidated(threadIdentifier)) {
                                    return;
                                }
                            }
                        }

                        String messagesPayload = mMsgBridge.performBlockingJob(
                                createGetMessagePayloadJob(didNumber, msgFormatNumbers,
                                        COUNT_TO_LOAD_FROM_SERVER, nextStartKey), jobRunning);
                        // A failed server request falls back to the cached messages.
                        if (messagesPayload == null) {
                            ASLog.e(LOG_TAG + "createCommonGetMessagesJob: GetMessagePayloadJob returned null.");
                            finishJob(threadIdentifier, messages, beforeTimeStamp);
                            return;
                        }

                        messages = mMsgBridge.performBlockingJob(
                                createGetMessagesFromMessagePagePayloadJob(
                                        messagesPayload, threadIdentifier, beforeTimeStamp, countToGetCache),
                                jobRunning);
                        if (messages == null) {
                            ASLog.e(LOG_TAG + "createCommonGetMessagesJob: GetMessagesFromMessagePagePayloadJob returned null.");
                            messages = messagesPairFromCache.first;
                        }

                        finishJob(threadIdentifier, messages, beforeTimeStamp);
                    }

                    private void finishJob(ThreadIdentifier threadIdentifier,
                                           List<Message> messages, long beforeTimeStamp) {
                        postMessagesLoadedEvent(threadIdentifier, messages, beforeTimeStamp);
                        if (beforeTimeStamp == FIRST_PAGE_TS) {
                            synchronized (MessagingManager.this) {
                                if (!isGetMessagesJobInvalidated(threadIdentifier)) {
                                    mThreadIdForJob = null;
                                }
                            }
                        }
                    }

                    @Override
                    public void onJobFinish() {

                    }
                })
                .build();
    }

    @CheckReturnValue
    private WorkerJob<Pair<List<Message>, String>> createGetCachedMessagesAndNextStartKeyJob(
            final ThreadIdentifier threadIdentifier, final long beforeTimeStamp, final int count) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_CACHED_MESSAGES_AND_NEXT_START_KEY)
                .build(new JobCallable<Pair<List<Message>, String>>() {

                    private List<Message> mMessages;
                    private String mNextStartKey;

                    @Override
                    public void onJobRun() {
                        mMessages = mMsgLibraryWrapper.getMessagesForThread(
                                threadIdentifier, beforeTimeStamp, count);
                        mNextStartKey = mMsgLibraryWrapper.getNextStartKeyForMessages(threadIdentifier);
                    }

                    @Override
                    public Pair<List<Message>, String> onJobFinish() {
                        return new Pair<>(mMessages, mNextStartKey);
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<String> createGetMessagePayloadJob(final String didNumber, final List<String> msgFmtNumbers,
                                                         final int msgCount, final String startKey) {
        return mMsgBridgeUtils.createMessagingWebApiBuilder(TAG_GET_MESSAGE_PAYLOAD)
                .build(new JobCallable<String>() {
                    private String mMessagesPayload;

                    @Override
                    public void onJobRun() {
                        try {
                            WebAPIManager webAPIManager =
                                    (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
                            mMessagesPayload = isNeedToLoadFirstPage(startKey) ?
                                    webAPIManager.getFirstMessagePageForRemoteNumbers(didNumber, msgFmtNumbers, msgCount) :
                                    webAPIManager.getMessagesForRemoteNumbers(didNumber, msgFmtNumbers, msgCount, startKey);
                        }
                        catch (IOException e) {
                            ASLog.e(LOG_TAG, e);
                        }
                        catch (NetworkException e) {
                            mMsgBridge.handleNetworkException(e);
                        }
                    }

                    @Override
                    public String onJobFinish() {
                        return mMessagesPayload;
                    }
                });
    }

    @CheckReturnValue
    private WorkerJob<List<Message>> createGetMessagesFromMessagePagePayloadJob(
            final String messagesPayload, final ThreadIdentifier threadIdentifier,
            final long timestamp, final int count) {
        return mMsgBridgeUtils.createLibraryBuilder(TAG_GET_MESSAGES_FROM_PAYLOAD)
                .build(new JobCallable<List<Message>>() {
                    private List<Message> messages;

                    @Override
                    public void onJobRun() {
                        mMsgLibraryWrapper.processPayload(messagesPayload, false, threadIdentifier);
                        messages = mMsgLibraryWrapper.getMessagesForThread(
                                threadIdentifier, timestamp, count);
                    }

                    @Override
                    public List<Message> onJobFinish() {
                        return messages;
                    }
                });
    }

    /**
     * True when the list is null, empty or shorter than count, and the key is not the no-more-data
     * key. Example: 20 items, count 25, key unknown gives true; the same with the no-more-data key
     * gives false.
     */
    private <T> boolean isNeedToLoadMore(List<T> items, String nextStartKey, int count) {
        return (CollectionUtils.isNullOrEmpty(items) ||
                items.size() < count) && !isFullLoaded(nextStartKey);
    }

    /**
     * The first page is requested when the key is null, equals the unknown key, or equals the
     * no-more-data key.
     */
    private boolean isNeedToLoadFirstPage(String nextStartKey) {
        return !isNextStartKeyInitialized(nextStartKey) || isFullLoaded(nextStartKey);
    }

    private boolean isFullLoaded(String nextStartKey) {
        return (nextStartKey != null) &&
                (nextStartKey.equals(mMsgLibraryWrapper.getNextStartKeyNoMoreData()));
    }

    private boolean isNextStartKeyInitialized(String nextStartKey) {
        return (nextStartKey != null) &&
                !(nextStartKey.equals(mMsgLibraryWrapper.getNextStartKeyUnknown()));
    }

    /**
     * First pages are also handed to MessageSender's cache before MessagesReceivedEvent is posted;
     * older pages only post MessagesNextLoadedEvent.
     */
    private void postMessagesLoadedEvent(ThreadIdentifier identifier,
                                        List<Message> messages, long timeStamp) {
        if (timeStamp == FIRST_PAGE_TS) {
            mMessageSender.addCachedMessagesToList(identifier, messages);
            getEventBus().post(new MessagesReceivedEvent(messages, identifier));
        } else {
            getEventBus().post(new MessagesNextLoadedEvent(messages, identifier));
        }
    }

    /**
     * Builds one string per thread: the formatted remote numbers, sorted, then joined by commas.
     * Example: formatted ["300", "100"] gives "100,300". A null or empty input gives null.
     */
    private List<String> createThreadsNumbersForMarkOrDelete(List<ThreadIdentifier> identifiers) {

        if (CollectionUtils.isNullOrEmpty(identifiers)) {
            return null;
        }

        List<String> threadRemoteNumbers = new ArrayList<>();
        for (ThreadIdentifier threadIdentifier : identifiers) {
            List<String> msgFormatNumbers =
                    PhoneNumberFormatter.getMessagingWebRequestFormatNumbers(threadIdentifier.getRemoteNumbers());

            Collections.sort(msgFormatNumbers);
            StringBuilder builder = new StringBuilder();
            String commaSeparator = "";
            for (String number : msgFormatNumbers) {
                builder.append(commaSeparator).append(number);
                commaSeparator = ",";
            }
            threadRemoteNumbers.add(builder.toString());
        }

        return threadRemoteNumbers;
    }

    /**
     * method for processing and correct handling all crucial cases responses
     * when data is null or callback successful, but contains null data
     *
     * @param result callback result of web api call
     * @param <T>    type of data in result
     * @return correct result value
     */
    private <T> Result<T> processResult(@Nullable Result<T> result) {
        if (result == null) {
            return new Result.Failure<>(com.dortevik.android.asl.errorhandling.domain.Error.IncorrectDataError.INSTANCE, null);
        }

        // A success without data is turned into IncorrectDataError; failures pass through
        // unchanged.
        if (result instanceof Result.Success) {
            Result.Success<T> successCallBack = (Result.Success<T>) result;
            if (successCallBack.getData() == null) {
                return new Result.Failure<>(com.dortevik.android.asl.errorhandling.domain.Error.IncorrectDataError.INSTANCE, null);
            }
        }

        return result;
    }

    /**
     * Example: timestamp 0 gives 25, any other timestamp gives 26.
     */
    private int getCountForCachedData(long timeStamp) {
        return timeStamp == FIRST_PAGE_TS ? COUNT_TO_GET_CACHED_FIRST_PAGE : COUNT_TO_GET_CACHED_WITH_OFFSET;
    }

    private boolean isGetThreadsFirstPageJob(long timeStamp, int offset) {
        return timeStamp == FIRST_PAGE_TS && offset == WITHOUT_OFFSET;
    }

    /**
     * Groups incoming messages by notification type and keeps only the newest message per thread
     * in each group.
     */
    private static class MessagingNotifications {
        private Map<ThreadIdentifier, Message> incomingMsgNotifications;
        private Map<ThreadIdentifier, Message> outgoingMsgNotifications;
        private Map<ThreadIdentifier, Message> errorMsgNotifications;

        MessagingNotifications() {
            this.incomingMsgNotifications = new HashMap<>();
            this.outgoingMsgNotifications = new HashMap<>();
            this.errorMsgNotifications = new HashMap<>();
        }

        /**
         * Null messages are skipped. Error states win over direction, so a failed outbound message
         * goes to the error map.
         */
        void fillMessages(List<Message> messages) {
            for (Message message : messages) {
                if (message == null) {
                    continue;
                }

                Map<ThreadIdentifier, Message> notifications;
                Message.State state = message.getState();
                if (Message.State.ERROR_RETRY.equals(state) || Message.State.ERROR_NON_RETRY.equals(state)) {
                    notifications = errorMsgNotifications;
                } else if (Message.Direction.OUTBOUND.equals(message.getDirection())) {
                    notifications = outgoingMsgNotifications;
                } else {
                    notifications = incomingMsgNotifications;
                }

                addIfNeeded(notifications, message);
            }
        }

        /**
         * Any type other than outgoing or error maps to the incoming map.
         */
        Map<ThreadIdentifier, Message> getNotificationsByType(IMessagingManager.MessagingNotificationType msgType) {
            switch (msgType) {
                case OUTGOING_MESSAGES:
                    return outgoingMsgNotifications;
                case ERROR_MESSAGES:
                    return errorMsgNotifications;
                default:
                    return incomingMsgNotifications;
            }
        }

        boolean isEmptyNotifications() {
            for (IMessagingManager.MessagingNotificationType msgType : IMessagingManager.MessagingNotificationType.values()) {
                if (!isEmptyNotifications(msgType)) {
                    return false;
                }
            }
            return true;
        }

        boolean isEmptyNotifications(IMessagingManager.MessagingNotificationType msgType) {
            Map<ThreadIdentifier, Message> messages = getNotificationsByType(msgType);
            return messages == null || messages.isEmpty();
        }

        /**
         * Replaces the stored message only when the new one is strictly newer. Example: createdTs
         * 100 then 200 keeps 200; two messages at 100 keep the first.
         */
        private void addIfNeeded(Map<ThreadIdentifier, Message> messages, Message newMessage) {
            ThreadIdentifier id = newMessage.getThreadId();
            if (messages.containsKey(id)) {
                Message storedMessage = messages.get(id);
                if (storedMessage.getCreatedTs() < newMessage.getCreatedTs()) {
                    messages.put(id, newMessage);
                }
            } else {
                messages.put(id, newMessage);
            }
        }
    }

    /**
     * Forwards each library callback to the matching handler, which checks its input and queues a
     * DID job.
     */
    private class LibraryWrapperListener implements IMessagingLibraryWrapper.MessagingListener {

        @Override
        public void onMessagesChanged(List<ThreadIdentifier> threadIdentifiers) {
            onMessagesChangedEventReceived(threadIdentifiers);
        }

        @Override
        public void onMessagesNotificationReceived(List<Message> messages) {
            onMessagesNotificationReceivedEvent(messages);
        }

        @Override
        public void onMessagesDeliveredReceived(List<String> messageIds) {
            onMessagesDelivered(messageIds);
        }

        @Override
        public void onMessagesReadByOtherUserReceived(List<ThreadIdentifier> threadIdentifiers) {
            onMessagesReadByOtherUser(threadIdentifiers);
        }

        @Override
        public void onMessagesDeletedReceived(List<Message> messages) {
            onMessagesDeleted(messages);
        }

        @Override
        public void onMustReinit() {
            initLibraryDataByThreads();
        }
    }

    /**
     * Runs jobs on behalf of the helpers and this manager, and turns network errors into events.
     */
    private class MessagingBridge implements IMessagingBridge {

        private JobExecutorFactory mJobExecutorFactory;

        public MessagingBridge() {
            mJobExecutorFactory = new ExecutorFactory();
        }

        @Override
        public void performJob(WorkerJob job) {
            performJob(job, mJobExecutorFactory.getRegularExecutor());
        }

        @Override
        public void performJob(WorkerJob job, JobExecutor executor) {
            runJob(job, executor);
        }

        @Override
        public void performJob(Job job, WorkerJob jobRunning) {
            MessagingManager.this.performJob(job, jobRunning);
        }

        @Override
        public boolean performDidJob(DidJobProvider jobProvider) {
            return performDidJob(jobProvider, mJobExecutorFactory.getRegularExecutor());
        }

        @Override
        public boolean performDidJob(DidJobProvider jobProvider, JobExecutor executor) {
            final String didNumber = mMsgBridgeUtils.getDIDNumber();
            if (TextUtils.isEmpty(didNumber)) {
                ASLog.e(LOG_TAG + "performDidJob: DID is not selected");
                return false;
            }

            WorkerJob jobRunning = jobProvider.provideDidJob(didNumber);
            runJob(jobRunning, executor);
            return true;
        }

        @Override
        public <T> T performBlockingJob(WorkerJob<T> job, WorkerJob jobRunning) {
            if (!validateBlockingJobTags(job)) {
                throw new IllegalStateException("Incorrect blocking job tags.");
            }
            return MessagingManager.this.performBlockingJob(job, jobRunning);
        }

        @Override
        public WebError handleNetworkErrorCode(int errorCode) {
            // 507 is Insufficient Storage.
            if (errorCode == 507) {
                return WebError.INSUFFICIENT_STORAGE;
            }

            // Request timeout and any 5xx server error mean the connection is unusable
            if (errorCode == 408 ||
                    errorCode / 100 == 5) {
                return WebError.UNABLE_CONNECTION;
            }

            // Any other code, for example 403, refreshes box preferences and returns null, so no
            // event is posted.
            IMessagingSettingsManager messagingSettingsManager = (IMessagingSettingsManager) ServiceManager.getInstance()
                    .getManagerV2("messaging_setting_manager");
            messagingSettingsManager.updateBoxPreferences();

            return null;
        }

        @Override
        public void handleNetworkException(NetworkException e) {
            ASLog.e(LOG_TAG, e);
            WebError error = handleNetworkErrorCode(e.getErrorCode());
            if (error != null) {
                EventBus eventBus = getEventBus();
                switch (error) {
                    case INSUFFICIENT_STORAGE:
                        eventBus.post(new MessagingErrorEvent(MessagingErrorEvent.Error.INSUFFICIENT_STORAGE));
                        break;
                    case UNABLE_CONNECTION:
                        eventBus.post(new WebRequestConnErrEvent(NetworkError.UNABLE_CONNECTION_ERROR));
                        break;
                }
            }
        }

        @Override
        public JobExecutorFactory getJobExecutorFactory() {
            return mJobExecutorFactory;
        }

        /**
         * A null or empty tag set passes.
         */
        private boolean validateBlockingJobTags(WorkerJob job) {
            Set<String> tags = job.getTags();
            if (tags != null && !tags.isEmpty()) {
                for (String tag : tags) {
                    if (mMsgBridgeUtils.isDidJobTag(tag)) {
                        return false;
                    }
                }
            }
            return true;
        }

        private void runJob(WorkerJob job, JobExecutor executor) {
            executor.runJob(job);
        }

        private class ExecutorFactory implements JobExecutorFactory {

            @Override
            public JobExecutor getRegularExecutor() {
                return new RegularExecutor();
            }

            @Override
            public JobExecutor getReplacementExecutor() {
                return new ReplacementExecutor();
            }
        }

        private class RegularExecutor implements JobExecutor {

            @Override
            public void runJob(WorkerJob job) {
                MessagingManager.this.performJob(job);
            }
        }

        private class ReplacementExecutor implements JobExecutor {

            @Override
            public void runJob(WorkerJob job) {
                MessagingManager.this.performJobWithReplacement(job);
            }
        }
    }

    /**
     * Origin of a thread-list load. INIT loads are never treated as obsolete, and USER loads that
     * only read the cache are dropped once the list marker is gone.
     */
    private enum GetAllThreadsJobRunType {
        INIT, USER, EVENT
    }

    /**
     * Kind of first-page thread-list load requested but not yet run: none, cache only, or server
     * refresh.
     */
    private enum DeferredGetAllThreadsJob {
        NONE, LOCAL, SERVER
    }

    /**
     * Result of createGetPendingMessagesJob: pending sends, pending deletes and the last-update
     * timestamp read in the same library job.
     */
    private static class RetryBundle {

        private List<Message> pendingMessages;
        private List<Message> pendingDeleteMessages;
        private long lastUpdatedTs;

        private RetryBundle(List<Message> pendingMessages, List<Message> pendingDeleteMessages, long lastUpdatedTs) {
            this.pendingMessages = pendingMessages;
            this.pendingDeleteMessages = pendingDeleteMessages;
            this.lastUpdatedTs = lastUpdatedTs;
        }

    }

}
