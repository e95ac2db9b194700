package com.dortevik.android.asl.executor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.dortevik.android.asl.utils.ASLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Puts WorkerJobs on a shared JobManager: plain adds, adds that first cancel the queued or running
 * jobs carrying the same tags, cancellation by tag, and blocking runs of nested jobs.
 */
public class JobExecutor {

    /**
     * Decides which tags of a job may be used to cancel the jobs it replaces.
     */
    public interface TagFilter {
        boolean isCancelable(String tag);
    }

    private static final String LOG_TAG = "JobExecutor: ";

    private final JobManager mJobManager;

    public JobExecutor(@NonNull JobManager jobManager) {
        mJobManager = jobManager;
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    public void execute(@NonNull Job job) {
        mJobManager.addJobInBackground(job);
    }

    /**
     * Cancels every queued or running job that shares a cancelable tag with the given job, then
     * adds the job. A job without cancelable tags is simply added.
     */
    public void executeWithReplacement(@NonNull Job job, @Nullable TagFilter filter) {
        Set<String> tags = job.getTags();
        List<String> cancelable = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags) {
                if (filter == null || filter.isCancelable(tag)) {
                    cancelable.add(tag);
                }
            }
        }
        if (cancelable.isEmpty()) {
            execute(job);
            return;
        }
        // The new job is added only once the cancel has gone through, so it can't be cancelled
        // by its own replacement request.
        mJobManager.cancelJobsInBackground(cancelResult -> {
            ASLog.d(LOG_TAG + "replaced " + cancelResult.getCancelledJobs().size()
                    + " job(s) tagged " + cancelable);
            mJobManager.addJobInBackground(job);
        }, TagConstraint.ANY, cancelable.toArray(new String[0]));
    }

    /**
     * Cancels the jobs carrying any of the tags. The callback, if given, gets the result.
     */
    public void cancel(@Nullable CancelResult.AsyncCancelCallback callback, String... tags) {
        if (tags == null || tags.length == 0) {
            return;
        }
        mJobManager.cancelJobsInBackground(callback != null ? callback : cancelResult -> {
            ASLog.d(LOG_TAG + "cancelled " + cancelResult.getCancelledJobs().size() + " job(s)");
        }, TagConstraint.ANY, tags);
    }

    /**
     * Runs a nested job on the calling thread, which is the thread of the running job, and returns
     * its value. Returns null without running it when the running job was already cancelled.
     */
    @Nullable
    public static <T> T executeBlocking(@NonNull WorkerJob<T> job, @Nullable Job runningJob) {
        if (runningJob != null && runningJob.isCancelled()) {
            ASLog.d(LOG_TAG + "skipping blocking job, job " + runningJob.getId() + " is cancelled");
            return null;
        }
        return job.runNow();
    }

    /**
     * Adds a job on behalf of a running job, unless the running job was cancelled meanwhile.
     */
    public void executeFrom(@NonNull Job job, @Nullable Job runningJob) {
        if (runningJob != null && runningJob.isCancelled()) {
            ASLog.d(LOG_TAG + "not adding job, job " + runningJob.getId() + " is cancelled");
            return;
        }
        execute(job);
    }
}
