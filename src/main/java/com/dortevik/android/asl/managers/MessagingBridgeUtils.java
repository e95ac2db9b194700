package com.dortevik.android.asl.managers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.executor.JobCallable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.utils.ContactUtils;

/**
 * Job builders and DID helpers of the messaging manager. Jobs that use the native messaging library
 * run one at a time in the library group; messaging flows run one at a time in the messaging
 * group; web requests run on their own. A job for a DID carries a tag naming it, so switching the
 * DID can cancel the old DID's jobs.
 */
public class MessagingBridgeUtils {

    private static final String LIBRARY_GROUP_ID = "messaging_library_group";
    private static final String MESSAGING_GROUP_ID = "messaging_group";
    private static final String DID_JOB_TAG_PREFIX = "messaging_did_";
    private static final String TAG_GET_LAST_UPDATE_TS = "get-last-update-ts";

    private final IMessagingLibraryWrapper mLibraryWrapper;

    public MessagingBridgeUtils(@NonNull IMessagingLibraryWrapper libraryWrapper) {
        mLibraryWrapper = libraryWrapper;
    }

    @Nullable
    private AccountModel getCurrentAccount() {
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        return accountManager != null ? accountManager.getCurrentAccount() : null;
    }

    /**
     * The messaging number (DID) selected for the current account; null when there is none.
     */
    @Nullable
    public String getDIDNumber() {
        AccountModel account = getCurrentAccount();
        return account != null ? account.getMessagingDID() : null;
    }

    /**
     * Whether the number is the selected DID, whatever its format.
     */
    public boolean isTargetDid(@Nullable String did) {
        String current = getDIDNumber();
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(did)) {
            return false;
        }
        return current.equals(did) || ContactUtils.compareNumbers(current, did);
    }

    /**
     * The name messages are posted under: the user's display name, else the extension.
     */
    @Nullable
    public String getUserName() {
        AccountModel account = getCurrentAccount();
        if (account == null) {
            return null;
        }
        return !TextUtils.isEmpty(account.getDisplayName()) ? account.getDisplayName() : account.getExtension();
    }

    @NonNull
    public String getDidJobTag(@NonNull String didNumber) {
        return DID_JOB_TAG_PREFIX + didNumber;
    }

    public boolean isDidJobTag(@Nullable String tag) {
        return tag != null && tag.startsWith(DID_JOB_TAG_PREFIX);
    }

    /**
     * A job that uses the native messaging library.
     */
    @NonNull
    public WorkerJob.Builder createLibraryBuilder(@NonNull String tag) {
        return new WorkerJob.Builder().groupId(LIBRARY_GROUP_ID).tags(tag);
    }

    /**
     * A library job for a DID, cancelled when the DID changes.
     */
    @NonNull
    public WorkerJob.Builder createLibraryBuilder(@NonNull String tag, @NonNull String didNumber) {
        return createLibraryBuilder(tag).tags(getDidJobTag(didNumber));
    }

    /**
     * A messaging flow, which may run library jobs and web requests of its own.
     */
    @NonNull
    public WorkerJob.Builder createMessagingBuilder(@NonNull String tag) {
        return new WorkerJob.Builder(WorkerJob.PRIORITY_NETWORK).groupId(MESSAGING_GROUP_ID).tags(tag);
    }

    /**
     * A messaging flow for a DID, cancelled when the DID changes.
     */
    @NonNull
    public WorkerJob.Builder createMessagingBuilder(@NonNull String tag, @NonNull String didNumber) {
        return createMessagingBuilder(tag).tags(getDidJobTag(didNumber));
    }

    /**
     * A request to the messaging web API.
     */
    @NonNull
    public WorkerJob.Builder createMessagingWebApiBuilder(@NonNull String tag) {
        return WorkerJob.Builder.webApiBuilder().tags(tag);
    }

    /**
     * A library job giving the time of the library's last update from the server.
     */
    @NonNull
    public WorkerJob<Long> createGetLastUpdateTsJob() {
        return createLibraryBuilder(TAG_GET_LAST_UPDATE_TS).build(new JobCallable<Long>() {
            private long mLastUpdateTs;

            @Override
            public void onJobRun() {
                mLastUpdateTs = mLibraryWrapper.getLastUpdateTS();
            }

            @Override
            public Long onJobFinish() {
                return mLastUpdateTs;
            }
        });
    }
}
