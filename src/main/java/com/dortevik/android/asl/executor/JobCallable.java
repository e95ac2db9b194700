package com.dortevik.android.asl.executor;

/**
 * Body of a WorkerJob that produces a value: onJobRun does the work and onJobFinish returns the
 * value, which a blocking caller receives.
 *
 * @param <T> type of the produced value
 */
public abstract class JobCallable<T> {

    private volatile WorkerJob<T> mWorkerJob;

    public abstract void onJobRun();

    public abstract T onJobFinish();

    /**
     * Called when the job is cancelled before finishing. Does nothing by default.
     */
    public void onJobCancel() {
    }

    public WorkerJob<T> getWorkerJob() {
        return mWorkerJob;
    }

    void setWorkerJob(WorkerJob<T> workerJob) {
        mWorkerJob = workerJob;
    }
}
