package com.dortevik.android.asl.events;

/**
 * Jobs waiting on other work should stop: the job queue was cleared.
 */
public class CancelBlockingJobsEvent {
}
