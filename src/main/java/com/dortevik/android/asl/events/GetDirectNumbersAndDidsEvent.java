/*
 * Carries the outcome of fetching both direct numbers and DIDs in one event. The DID list and its
 * result go to GetDidsEvent, while the direct number list and its own JobResult are kept here, so
 * each half reports success or failure on its own.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.DidsWithStatus;

import java.util.ArrayList;

public class GetDirectNumbersAndDidsEvent extends GetDidsEvent {

    private JobResult mDirectNumbersResult;
    private ArrayList<String> mDirectNumbersList;

    public GetDirectNumbersAndDidsEvent(ArrayList<String> directNumbersList,
            JobResult directNumbersResult, DidsWithStatus didsList, JobResult didsResult) {
        super(didsList, didsResult);

        mDirectNumbersResult = directNumbersResult;
        mDirectNumbersList = directNumbersList;
    }

    public ArrayList<String> getDirectNumbersList() {
        return mDirectNumbersList;
    }

    public JobResult getDirectNumbersResult() {
        return mDirectNumbersResult;
    }
}
