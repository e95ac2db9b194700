/*
 * Contract for running messaging work as WorkerJob units: blocking with a typed result,
 * fire-and-forget on a default or a given executor, once per DID through a provider, or tied to a
 * job-queue Job. It also maps network error codes to WebError and handles network exceptions.
 */
package com.dortevik.android.asl.managers.interfaces;

import com.birbit.android.jobqueue.Job;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.asl.network.exceptions.NetworkException;

public interface IMessagingBridge {

    <T> T performBlockingJob(final WorkerJob<T> jobBlock, WorkerJob didKey);

    void performJob(WorkerJob jobBlock);

    JobExecutorFactory getJobExecutorFactory();

    void performJob(WorkerJob jobBlock, JobExecutor executor);

    boolean performDidJob(DidJobProvider didJobProvider);

    boolean performDidJob(DidJobProvider didJobProvider, JobExecutor executor);

    void performJob(Job job, WorkerJob jobBlock);

    WebError handleNetworkErrorCode(int errorCode);

    void handleNetworkException(NetworkException ex);

    /**
     * Builds the job to run for one DID; performDidJob reports the outcome as a boolean.
     */
    interface DidJobProvider {
        WorkerJob provideDidJob(String did);
    }

    /**
     * Supplies the two executor kinds, replacement and regular, that the executor-taking overloads
     * accept.
     */
    interface JobExecutorFactory {
        JobExecutor getReplacementExecutor();

        JobExecutor getRegularExecutor();
    }

    interface JobExecutor {
        void runJob(WorkerJob job);
    }
}
