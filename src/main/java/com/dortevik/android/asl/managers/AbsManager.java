package com.dortevik.android.asl.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.dortevik.android.asl.executor.JobExecutor;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.interfaces.IManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the managers that ServiceManager creates by key. It holds the application context and
 * the shared job queue, which ServiceManager hands over through putJobManagerInstance before the
 * manager is first returned.
 */
public abstract class AbsManager implements IManager {

    protected final Context mContext;

    /**
     * The shared job queue; null until putJobManagerInstance is called.
     */
    protected JobManager mJobManager;

    private JobExecutor mJobExecutor;

    public AbsManager(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public EventBus getEventBus() {
        return ServiceManager.getInstance().getEventBus();
    }

    /**
     * Stores the job queue the manager's jobs go to. Subclasses overriding this must call it.
     */
    public void putJobManagerInstance(JobManager jobManager) {
        mJobManager = jobManager;
        mJobExecutor = jobManager != null ? new JobExecutor(jobManager) : null;
    }

    /**
     * The job queue given by ServiceManager, or the shared one if none was given yet.
     */
    public JobManager getJobManager() {
        if (mJobManager == null) {
            putJobManagerInstance(ServiceManager.getInstance().getJobManager());
        }
        return mJobManager;
    }

    private JobExecutor getJobExecutor() {
        if (mJobExecutor == null) {
            getJobManager();
        }
        return mJobExecutor;
    }

    /**
     * Queues the job.
     */
    protected void performJob(@NonNull WorkerJob job) {
        getJobExecutor().execute(job);
    }

    /**
     * Queues the job after cancelling the queued or running jobs that share one of its cancelable
     * tags (see isJobCancelable), so only the latest request of a kind is served.
     */
    protected void performJobWithReplacement(@NonNull WorkerJob job) {
        getJobExecutor().executeWithReplacement(job, this::isJobCancelable);
    }

    /**
     * Queues a job on behalf of a running job, unless that job was cancelled meanwhile.
     */
    protected void performJob(@NonNull Job job, @Nullable WorkerJob runningJob) {
        getJobExecutor().executeFrom(job, runningJob);
    }

    /**
     * Runs a nested job on the thread of the running job and returns its value; null when the
     * running job was cancelled.
     */
    @Nullable
    protected <T> T performBlockingJob(@NonNull WorkerJob<T> job, @Nullable WorkerJob runningJob) {
        return JobExecutor.executeBlocking(job, runningJob);
    }

    /**
     * Cancels the queued and running jobs carrying any of the tags.
     */
    protected void cancelJob(@Nullable CancelResult.AsyncCancelCallback callback, String... tags) {
        getJobExecutor().cancel(callback, tags);
    }

    /**
     * Whether jobs carrying this tag may be cancelled when a job with the same tag replaces them.
     */
    protected boolean isJobCancelable(String tag) {
        return tag != null && !tag.isEmpty();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Frees what the manager holds. Returns true when the manager can be dropped.
     */
    public boolean release() {
        return true;
    }

    /**
     * Called by ServiceManager.releaseAll; the manager stays cached when this returns false.
     */
    public boolean releaseInstance() {
        return release();
    }

    @Override
    public void onCleared() {
        release();
    }
}
