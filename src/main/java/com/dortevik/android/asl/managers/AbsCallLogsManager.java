package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.events.CallStateChangedEvent;
import com.dortevik.android.asl.managers.interfaces.ICallLogsManager;
import com.dortevik.android.asl.managers.interfaces.IUserNotificationManager;
import com.dortevik.android.asl.models.CallLogItemModel;
import com.dortevik.android.asl.sip.models.CallInfoContaiter;
import com.dortevik.call.CallInfo;
import com.dortevik.callmanager.CallState;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Call history helpers shared by the call log managers: the missed calls count, sorting and
 * filtering by call type ("missed", "incoming", "outgoing", or "all"). An incoming call that ends
 * without having been answered counts as missed, and the user is told through the user
 * notification manager.
 */
public abstract class AbsCallLogsManager extends AbsManager {

    public static final ICallLogsManager.SortBy DEFAULT_SORT_BY = ICallLogsManager.SortBy.TIME;
    public static final ICallLogsManager.SortDirection DEFAULT_SORT_DIRECTION = ICallLogsManager.SortDirection.DESC;

    public static final String CALL_TYPE_ALL = "all";

    private int mMissedCalls;
    /** Ids of the incoming calls that are ringing, and of those that were answered. */
    private final Set<String> mRingingCalls = new HashSet<>();
    private final Set<String> mAnsweredCalls = new HashSet<>();

    public AbsCallLogsManager(Context context) {
        super(context);
        getEventBus().register(this);
    }

    @Subscribe
    public void onCallStateChangedEvent(CallStateChangedEvent event) {
        CallInfoContaiter container = event.getCallInfoContainer();
        if (container == null || container.getCallInfo() == null || !container.isIncoming()) {
            return;
        }
        CallInfo callInfo = container.getCallInfo();
        String callId = callInfo.getCallID();
        CallState state = callInfo.getCallState();
        boolean missed;
        synchronized (mRingingCalls) {
            if (state == CallState.CONNECTED) {
                mAnsweredCalls.add(callId);
                return;
            }
            if (state != CallState.DISCONNECTED && state != CallState.FAILED) {
                mRingingCalls.add(callId);
                return;
            }
            missed = mRingingCalls.remove(callId) & !mAnsweredCalls.remove(callId);
        }
        if (!missed) {
            return;
        }
        setMissedCalls(getMissedCallsCount() + 1);
        String name = TextUtils.isEmpty(container.getRemoteName()) ? callInfo.getRemoteNumber() : container.getRemoteName();
        ((IUserNotificationManager) ServiceManager.getInstance().getManager("user_notification"))
                .updateMissedCallsNotification(name, getMissedCallsCount());
    }

    @Override
    public boolean release() {
        getEventBus().unregister(this);
        return super.release();
    }

    public int getMissedCallsCount() {
        return mMissedCalls;
    }

    public void setMissedCalls(int missedCalls) {
        mMissedCalls = Math.max(missedCalls, 0);
    }

    /**
     * Sets the missed calls count back to 0, through setMissedCalls so subclasses hear of it.
     */
    public void resetMissedCallsCount() {
        setMissedCalls(0);
    }

    /**
     * A sorted copy of the calls. Calls equal under the key keep their order.
     */
    protected ArrayList<CallLogItemModel> sortResult(List<CallLogItemModel> calls,
                                                     ICallLogsManager.SortBy sortBy,
                                                     ICallLogsManager.SortDirection direction) {
        ArrayList<CallLogItemModel> sorted = new ArrayList<>(calls);
        Comparator<CallLogItemModel> comparator;
        switch (sortBy != null ? sortBy : DEFAULT_SORT_BY) {
            case DURATION:
                comparator = (a, b) -> Long.compare(a.getCallEnd() - a.getCallStart(), b.getCallEnd() - b.getCallStart());
                break;
            case LOCAL_NUMBER:
                comparator = (a, b) -> compareText(a.getLocalNumber(), b.getLocalNumber());
                break;
            case REMOTE_NUMBER:
                comparator = (a, b) -> compareText(a.getRemoteNumber(), b.getRemoteNumber());
                break;
            case TIME:
            default:
                comparator = (a, b) -> Long.compare(a.getCallStart(), b.getCallStart());
                break;
        }
        if (direction == ICallLogsManager.SortDirection.DESC) {
            comparator = Collections.reverseOrder(comparator);
        }
        Collections.sort(sorted, comparator);
        return sorted;
    }

    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * The calls of the type, in their order; every call for "all" or an empty type.
     */
    protected ArrayList<CallLogItemModel> filterCallLogsByType(List<CallLogItemModel> calls, String typeOfCall) {
        ArrayList<CallLogItemModel> filtered = new ArrayList<>();
        if (calls == null) {
            return filtered;
        }
        boolean all = TextUtils.isEmpty(typeOfCall) || CALL_TYPE_ALL.equalsIgnoreCase(typeOfCall);
        for (CallLogItemModel call : calls) {
            if (all || typeOfCall.equalsIgnoreCase(call.getType())) {
                filtered.add(call);
            }
        }
        return filtered;
    }
}
