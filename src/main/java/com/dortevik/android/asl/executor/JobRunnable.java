package com.dortevik.android.asl.executor;

/**
 * Body of a WorkerJob. onJobRun does the work on a job-queue thread; onJobFinish follows on the
 * same thread when onJobRun returned normally; onJobCancel runs instead when the job was cancelled,
 * timed out or onJobRun threw.
 */
public abstract class JobRunnable {

    /**
     * Result the body fills in and its finish step usually posts with an event.
     */
    protected JobResult<Object> mResult = new JobResult<>();

    private volatile WorkerJob<?> mWorkerJob;

    public abstract void onJobRun();

    public abstract void onJobFinish();

    /**
     * Called when the job is cancelled before finishing. Does nothing by default.
     */
    public void onJobCancel() {
    }

    /**
     * The job that runs this body, set when the job is built.
     */
    public WorkerJob getWorkerJob() {
        return mWorkerJob;
    }

    void setWorkerJob(WorkerJob<?> workerJob) {
        mWorkerJob = workerJob;
    }

    public JobResult<Object> getResult() {
        return mResult;
    }
}
