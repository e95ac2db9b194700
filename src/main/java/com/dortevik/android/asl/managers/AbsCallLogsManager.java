package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.interfaces.ICallLogsManager;
import com.dortevik.android.asl.models.CallLogItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Call history helpers shared by the call log managers: the missed calls count, sorting and
 * filtering by call type ("missed", "incoming", "outgoing", or "all").
 */
public abstract class AbsCallLogsManager extends AbsManager {

    public static final ICallLogsManager.SortBy DEFAULT_SORT_BY = ICallLogsManager.SortBy.TIME;
    public static final ICallLogsManager.SortDirection DEFAULT_SORT_DIRECTION = ICallLogsManager.SortDirection.DESC;

    public static final String CALL_TYPE_ALL = "all";

    private int mMissedCalls;

    public AbsCallLogsManager(Context context) {
        super(context);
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
