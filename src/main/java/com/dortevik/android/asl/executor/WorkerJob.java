package com.dortevik.android.asl.executor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.CancelReason;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.dortevik.android.asl.utils.ASLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A job of the priority job queue that runs a JobRunnable, or a JobCallable whose value a blocking
 * caller can take. Jobs are never persisted and never retried: a body that throws is cancelled.
 * Built only through {@link Builder}.
 *
 * @param <T> value type of a callable body; Void for a runnable body
 */
public class WorkerJob<T> extends Job {

    /** Priority of plain background work. */
    public static final int PRIORITY_DEFAULT = 0;
    /** Priority of work that needs a connection. */
    public static final int PRIORITY_NETWORK = 1;
    /** Priority of web API requests, which a user usually waits for. */
    public static final int PRIORITY_WEB_API = 2;

    private static final String LOG_TAG = "WorkerJob: ";

    private final transient JobRunnable mRunnable;
    private final transient JobCallable<T> mCallable;
    private final long mTimeoutMs;

    private transient volatile T mValue;
    /** Set once onJobFinish or onJobCancel has been called, so only one of them ever runs. */
    private transient volatile boolean mCompleted;

    private WorkerJob(Params params, JobRunnable runnable, JobCallable<T> callable, long timeoutMs) {
        super(params);
        mRunnable = runnable;
        mCallable = callable;
        mTimeoutMs = timeoutMs;
    }

    @Override
    public void onAdded() {
        // nothing to prepare
    }

    @Override
    public void onRun() throws Throwable {
        if (mTimeoutMs > 0) {
            runWithTimeout();
        } else {
            runNow();
        }
    }

    /**
     * Runs the body on the calling thread and returns the callable's value, or null for a runnable
     * body. A body that already completed is not run again.
     */
    @Nullable
    public T runNow() {
        if (mCompleted) {
            return mValue;
        }
        runBody();
        return finish();
    }

    /**
     * The value produced by a callable body, null until it finished.
     */
    @Nullable
    public T getValue() {
        return mValue;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public long getTimeoutMs() {
        return mTimeoutMs;
    }

    private void runBody() {
        if (mCallable != null) {
            mCallable.onJobRun();
        } else if (mRunnable != null) {
            mRunnable.onJobRun();
        }
    }

    private synchronized T finish() {
        if (mCompleted) {
            return mValue;
        }
        mCompleted = true;
        if (mCallable != null) {
            mValue = mCallable.onJobFinish();
        } else if (mRunnable != null) {
            mRunnable.onJobFinish();
        }
        return mValue;
    }

    private synchronized void cancelBody() {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        if (mCallable != null) {
            mCallable.onJobCancel();
        } else if (mRunnable != null) {
            mRunnable.onJobCancel();
        }
    }

    /**
     * Runs onJobRun on a helper thread and waits at most the timeout for it. When it is late the
     * body is cancelled; the late onJobRun still completes on its thread, but nothing reads it.
     */
    private void runWithTimeout() throws Throwable {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<?> future = executor.submit(this::runBody);
            future.get(mTimeoutMs, TimeUnit.MILLISECONDS);
            finish();
        } catch (TimeoutException e) {
            ASLog.w(LOG_TAG + "job " + getId() + " timed out after " + mTimeoutMs + " ms");
            cancelBody();
        } catch (ExecutionException e) {
            throw e.getCause() != null ? e.getCause() : e;
        } finally {
            executor.shutdown();
        }
    }

    @Override
    protected void onCancel(@CancelReason int cancelReason, @Nullable Throwable throwable) {
        if (throwable != null) {
            ASLog.e(LOG_TAG + "job " + getId() + " failed", throwable);
        }
        cancelBody();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount,
                                                     int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    /**
     * Collects the queue parameters and the body of a job.
     */
    public static class Builder {

        private final Params mParams;
        private JobRunnable mRunnable;
        private long mTimeoutMs;

        public Builder() {
            this(PRIORITY_DEFAULT);
        }

        public Builder(int priority) {
            mParams = new Params(priority);
        }

        /**
         * A builder for work that waits until a network connection is available.
         */
        public static Builder networkBuilder() {
            return new Builder(PRIORITY_NETWORK).requireNetwork();
        }

        /**
         * A builder for web API requests. They do not wait for a connection, so an offline request
         * fails at once with an I/O error that the body reports.
         */
        public static Builder webApiBuilder() {
            return new Builder(PRIORITY_WEB_API);
        }

        /**
         * Adds tags the job can be cancelled or replaced by. Null or empty tags are ignored.
         */
        public Builder tags(String... tags) {
            if (tags != null) {
                for (String tag : tags) {
                    if (tag != null && !tag.isEmpty()) {
                        mParams.addTags(tag);
                    }
                }
            }
            return this;
        }

        /**
         * Jobs sharing a group id run one after another in the order they were added.
         */
        public Builder groupId(String groupId) {
            mParams.groupBy(groupId);
            return this;
        }

        /**
         * At most one job with this id waits in the queue; a job added while another with the same
         * id waits is dropped.
         */
        public Builder singleInstanceBy(String instanceId) {
            mParams.singleInstanceBy(instanceId);
            return this;
        }

        public Builder requireNetwork() {
            mParams.requireNetwork();
            return this;
        }

        /**
         * A job that has not finished this long after it was added is cancelled and its body gets
         * onJobCancel.
         */
        public Builder timeoutInMs(long timeoutMs) {
            mTimeoutMs = timeoutMs;
            if (timeoutMs > 0) {
                mParams.overrideDeadlineToCancelInMs(timeoutMs);
            }
            return this;
        }

        public Builder runnable(JobRunnable runnable) {
            mRunnable = runnable;
            return this;
        }

        /**
         * Builds a job running the runnable given to {@link #runnable(JobRunnable)}.
         */
        public WorkerJob<Void> build() {
            if (mRunnable == null) {
                throw new IllegalStateException("WorkerJob needs a runnable");
            }
            WorkerJob<Void> job = new WorkerJob<>(mParams, mRunnable, null, mTimeoutMs);
            mRunnable.setWorkerJob(job);
            return job;
        }

        /**
         * Builds a job running the callable, whose value the job then holds.
         */
        public <T> WorkerJob<T> build(JobCallable<T> callable) {
            if (callable == null) {
                throw new IllegalStateException("WorkerJob needs a callable");
            }
            WorkerJob<T> job = new WorkerJob<>(mParams, null, callable, mTimeoutMs);
            callable.setWorkerJob(job);
            return job;
        }
    }
}
