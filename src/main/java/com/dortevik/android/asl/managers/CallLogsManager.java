/*
 * Loads call-log pages for the current account from a CDR repository, merges and sorts them into a
 * cached list, and returns the entries of a requested call type with contact matches attached. The
 * public getCalls and loadMoreCalls share two pieces of state: the cache and the page cursor
 * mNextStartKey. getCalls clears the cursor to start from the first page, while loadMoreCalls
 * keeps it and merges the next page into the cache. The async variants run the same work in a
 * worker job and post the outcome as an event on the event bus. Parked slots and missed-call
 * counts are handled alongside.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.account.managers.AccountManager;
import com.dortevik.android.asl.contacts.domain.ContactsFinder;
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory;
import com.dortevik.android.asl.contacts.factory.FinderType;
import com.dortevik.android.asl.events.CallLogsGetOfficeEvent;
import com.dortevik.android.asl.events.ParkingSlotsReceivedEvent;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.converters.CallLogConverter;
import com.dortevik.android.asl.managers.interfaces.ICallLogsManager;
import com.dortevik.android.asl.managers.interfaces.ICountersManagerEmitter;
import com.dortevik.android.asl.managers.kazoocdrs.CdrRepository;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CallItemModel;
import com.dortevik.android.asl.models.CallLogItemModel;
import com.dortevik.android.asl.models.webapi.CallLogsModel;
import com.dortevik.android.asl.models.webapi.ParkedSlot;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CallLogsManager extends AbsCallLogsManager implements ICallLogsManager {

    /**
     * Sorted, merged list from the last successful fetch. getCalls replaces it wholesale,
     * filterAndAddContactInfo reads it, and loadMoreCalls passes it back in as the base of the
     * next merge.
     */
    private ArrayList<CallLogItemModel> mCachedCallLogs = new ArrayList<CallLogItemModel>();
    /**
     * Define next start key in request parms to retrieve next page of call logs from web service.
     */
    public String mNextStartKey = null;
    /**
     * Source of call-log pages, queried by account id, owner id and the current cursor.
     */
    private final CdrRepository cdrRepo;

    CallLogsManager(Context context, CdrRepository cdrRepo) {
        super(context);
        this.cdrRepo = cdrRepo;
    }

    /**
     * Always restarts from the first page, then posts a CallLogsGetOfficeEvent carrying the list,
     * the requested call type and the job result, whether the fetch succeeded or failed.
     */
    private void getCallsAsync(final SortBy sortBy, final SortDirection sortDir,
                               final String typeOfCall) {
        performJobWithReplacement(WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {
                    // Written in onJobRun and read in onJobFinish; it stays null when either
                    // exception is caught.
                    ArrayList<CallLogItemModel> callLogs = null;

                    @Override
                    public void onJobRun() {
                        try {
                            mNextStartKey = null; //reset to get from beginning
                            callLogs = CallLogsManager.this.getCalls(sortBy, sortDir, typeOfCall, null);
                            mResult.setSuccess(true);
                        } catch (NetworkException e) {
                            // Only logged: success is not set and, unlike the IOException branch,
                            // the IO error flag is not set either.
                            ASLog.e("Network error occurred during call logs retrieve procedure.",
                                    e);
                        } catch (IOException e) {
                            ASLog.e("Connection error occurred during call logs retrieve procedure.",
                                    e);
                            mResult.setIoError(true);
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        // A fresh list keeps the event's list non-null; it is empty when the fetch
                        // failed.
                        List<CallLogItemModel> callLogItemModelList = new ArrayList<>();
                        if (callLogs != null) {
                            callLogItemModelList.addAll(callLogs);
                        }
                        final CallLogsGetOfficeEvent event = new CallLogsGetOfficeEvent(
                                callLogItemModelList, typeOfCall, mResult);
                        CallLogsManager.this.getEventBus().post(event);
                    }
                }).tags("call_logs_get_tag").build());

    }

    /**
     * Returns an empty list when no account is signed in; otherwise asks the web API manager for
     * the account's slots and lets its exceptions propagate.
     */
    private List<ParkedSlot> getParkedSlots() throws IOException, NetworkException {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final WebAPIManager webApiManager = (WebAPIManager) serviceManager.getManager("web_api");
        final AccountManager accountManager = (AccountManager) serviceManager.getManager("account");
        final AccountModel account = accountManager.getCurrentAccount();
        if (account == null) {
            return new ArrayList<>();
        }
        return webApiManager.getParkedSlots(account.getAccountId());
    }

    /**
     * A null page result comes from a missing current account or a null repository response; the
     * cache is then left as it was and an empty list comes back. Otherwise the sorted merge
     * replaces the cache, and the type filter runs over the whole cache, not just the new page.
     */
    private ArrayList<CallLogItemModel> getCalls(final SortBy sortByParam,
            final SortDirection sortDirParam, String typeOfCall,
            ArrayList<CallLogItemModel> callLogArray) throws NetworkException, IOException {
        ArrayList<CallLogItemModel> callLogsFromWebServer = getCallLogsFromWebServer(callLogArray);
        if (callLogsFromWebServer != null) {

            mCachedCallLogs = sortResult(callLogsFromWebServer, sortByParam, sortDirParam);
            return filterAndAddContactInfo(typeOfCall);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public ArrayList<CallLogItemModel> getCalls() throws IOException, NetworkException {
        mNextStartKey = null; // reset start key as first call we want to read from beginning
        return getCalls(CallLogsManager.DEFAULT_SORT_BY, CallLogsManager.DEFAULT_SORT_DIRECTION,
                "all", null);
    }

    /**
     * Keeps the cursor, so the repository is asked for the page after the last one read, and
     * passes the cache in to be merged with it; the type filter is fixed to "all".
     */
    @Override
    public ArrayList<CallLogItemModel> loadMoreCalls() throws IOException, NetworkException {
        return getCalls(CallLogsManager.DEFAULT_SORT_BY, CallLogsManager.DEFAULT_SORT_DIRECTION,
                "all", mCachedCallLogs);
    }

    /**
     * callLogType is not used; only typeOfCall reaches the request and the posted event.
     */
    @Override
    public void getCallsAsync(final CallLogType callLogType, final String typeOfCall) {
        /*
         * Get calls history from backend.
         */
        getCallsAsync(CallLogsManager.DEFAULT_SORT_BY, CallLogsManager.DEFAULT_SORT_DIRECTION,
                typeOfCall);
    }

    private ArrayList<CallLogItemModel> getCallLogsFromWebServer(
            ArrayList<CallLogItemModel> callLogs) throws IOException, NetworkException {
        // Example: after the last page the cursor is empty, so loadMoreCalls with 40 cached
        // entries gets those same 40 back with no request and no storage update. With an empty
        // cache the request goes ahead even when the cursor is empty.
        if (TextUtils.isEmpty(mNextStartKey) && callLogs != null && callLogs.size() > 0) {
            ASLog.d("no more pages, returning existing list");
            return callLogs;
        }
        final AccountModel account = ((AccountManager)ServiceManager.getInstance().getManager("account")).getCurrentAccount();
        if (account == null) {
            return null;
        }
        ArrayList<CallLogItemModel> callLogsModel = null;
        CallLogsModel callLogsFromWebServer = cdrRepo.getCallLogs(
                account.getAccountId(), account.getOwnerId(), mNextStartKey);
        if (callLogsFromWebServer != null) {
            // The cursor is advanced before conversion; an empty value here makes the next
            // loadMoreCalls stop at the check above.
            mNextStartKey = callLogsFromWebServer.getNextStartKey();
            callLogsModel = CallLogConverter.convertWebModelToASL(callLogsFromWebServer);
            if (!CollectionUtils.isNullOrEmpty(callLogs)) {
                // The new page goes first and earlier entries follow; the final order comes from
                // sortResult in getCalls.
                callLogsModel.addAll(callLogs);
            }
            if (!callLogsModel.isEmpty()) {
                for (CallLogItemModel itemModel : callLogsModel) {
                    // Every entry, including those from earlier pages, gets the current account's
                    // extension.
                    itemModel.setExtension(account.getExtension());
                }
            }
            final ModelStorageManager storageManager = (ModelStorageManager)
                    ServiceManager.getInstance().getManager("model_storage");
            // The whole merged list is stored, not only the new page.
            storageManager.updateData(callLogsModel, new CallLogItemModel());
        }
        return callLogsModel;
    }

    /**
     * Contact lookup runs only on entries that pass the type filter.
     */
    private ArrayList<CallLogItemModel> filterAndAddContactInfo(String typeOfCall) {
        ArrayList<CallLogItemModel> callLogItemModels = filterCallLogsByType(mCachedCallLogs,
                typeOfCall);
        addContactDataToCall(callLogItemModels);
        return callLogItemModels;
    }

    /**
     * One blocking finder lookup per entry, keyed on remote number and remote name.
     */
    protected void addContactDataToCall(List<? extends CallItemModel> calllogs) {
        ContactsFinder finder = getContactsFinder();
        for (CallItemModel call : calllogs) {
            call.setContact(finder.findBlocking(call.getRemoteNumber(), call.getRemoteName()));
        }
    }

    /**
     * A new call-log finder is built for each addContactDataToCall pass.
     */
    private ContactsFinder getContactsFinder() {
        return ContactsFinderFactory.create(FinderType.CALL_LOGS);
    }

    /**
     * Same job pattern and job tag as getCallsAsync; posts a ParkingSlotsReceivedEvent on every
     * finish.
     */
    public void getParkingSlots() {
        performJobWithReplacement(WorkerJob.Builder.webApiBuilder()
            .runnable(new JobRunnable() {
                // Unlike the call-log job, the event receives null here, not an empty list, when
                // an exception was caught.
                List<ParkedSlot> parkedSlots = null;

                @Override
                public void onJobRun() {
                    try {
                        parkedSlots = CallLogsManager.this.getParkedSlots();
                        mResult.setSuccess(true);
                    } catch (NetworkException e) {
                        ASLog.e("Network error occurred during parked call retrieve procedure.", e);
                    } catch (IOException e) {
                        ASLog.e("Connection error occurred during parked call retrieve procedure.",
                            e);
                        mResult.setIoError(true);
                    }
                }

                @Override
                public void onJobFinish() {
                    ParkingSlotsReceivedEvent event = new ParkingSlotsReceivedEvent(mResult, parkedSlots);
                    CallLogsManager.this.getEventBus().post(event);
                }
            }).tags("call_logs_get_tag").build());
    }

    /**
     * Sets the missed calls value and emits it to the counters manager.
     *
     * @param missedCalls Missed calls value.
     */
    @Override
    public void setMissedCalls(int missedCalls) {
        // The superclass stores the count first; the value is then pushed to the counters manager
        // found through getManagerV2.
        super.setMissedCalls(missedCalls);

        final ICountersManagerEmitter emitterV2 =
                        (ICountersManagerEmitter)ServiceManager.getInstance()
                                .getManagerV2("counters_manager");
        emitterV2.missedCalls(missedCalls);
    }

    /**
     * Shut down current life cycle of call logs manager.
     */
    @Override
    public boolean release() {
        // Clears the missed-call count before the superclass ends the life cycle.
        resetMissedCallsCount();
        return super.release();
    }

}
