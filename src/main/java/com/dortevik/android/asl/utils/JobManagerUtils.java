package com.dortevik.android.asl.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.JobQueue;
import com.birbit.android.jobqueue.QueueFactory;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.inMemoryQueue.SimpleInMemoryPriorityQueue;
import com.birbit.android.jobqueue.log.CustomLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the priority job queues the app runs its background work on.
 */
public final class JobManagerUtils {

    private static final String DEFAULT_JOB_MANAGER_ID = "asl_jobs";
    private static final int MIN_CONSUMER_COUNT = 1;
    /** Seconds an idle consumer thread waits for work before it ends. */
    private static final int CONSUMER_KEEP_ALIVE_SEC = 120;

    private static final Map<String, JobManager> sPersistentJobManagers = new HashMap<>();

    private JobManagerUtils() {
    }

    /**
     * Builds a new job queue with up to maxConsumers worker threads. A null id gives the default
     * queue id; the queue library takes only letters, digits, - and _ in an id, so other
     * characters (the dots of a class name) become _.
     */
    @NonNull
    public static JobManager prepareJobManager(Context context, int maxConsumers, @Nullable String id) {
        Configuration configuration = new Configuration.Builder(context.getApplicationContext())
                .id(TextUtils.isEmpty(id) ? DEFAULT_JOB_MANAGER_ID : id.replaceAll("[^A-Za-z0-9_-]", "_"))
                .minConsumerCount(Math.min(MIN_CONSUMER_COUNT, maxConsumers))
                .maxConsumerCount(maxConsumers)
                .consumerKeepAlive(CONSUMER_KEEP_ALIVE_SEC)
                .customLogger(new JobQueueLogger())
                .queueFactory(new InMemoryQueueFactory())
                .build();
        return new JobManager(configuration);
    }

    /**
     * Returns the job queue kept for the id, building it on first use, so a component that is
     * created again (a service, for example) keeps using the same queue and its pending jobs.
     */
    @NonNull
    public static synchronized JobManager getPersistentJobManager(Context context, String id, int maxConsumers) {
        JobManager jobManager = sPersistentJobManagers.get(id);
        if (jobManager == null) {
            jobManager = prepareJobManager(context, maxConsumers, id);
            sPersistentJobManagers.put(id, jobManager);
        }
        return jobManager;
    }

    /**
     * Keeps both of the queue's job lists in memory. The app's jobs are never persisted, and the
     * library's SQLite queue needs the pre-AndroidX android.support.v4.util.LruCache, which is not
     * on the class path (no Jetifier here), so building the default factory's persistent queue
     * would fail with NoClassDefFoundError when the JobManager starts.
     */
    private static final class InMemoryQueueFactory implements QueueFactory {
        @Override
        public JobQueue createPersistentQueue(Configuration configuration, long sessionId) {
            return new SimpleInMemoryPriorityQueue(configuration, sessionId);
        }

        @Override
        public JobQueue createNonPersistent(Configuration configuration, long sessionId) {
            return new SimpleInMemoryPriorityQueue(configuration, sessionId);
        }
    }

    /**
     * Routes the queue's own log lines to ASLog.
     */
    private static final class JobQueueLogger implements CustomLogger {
        private static final String PREFIX = "JobQueue: ";

        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public void d(String text, Object... args) {
            ASLog.d(PREFIX + format(text, args));
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            ASLog.e(PREFIX + format(text, args), t);
        }

        @Override
        public void e(String text, Object... args) {
            ASLog.e(PREFIX + format(text, args));
        }

        @Override
        public void v(String text, Object... args) {
            ASLog.v(PREFIX + format(text, args));
        }

        private static String format(String text, Object... args) {
            try {
                return args == null || args.length == 0 ? text : String.format(text, args);
            } catch (RuntimeException e) {
                return text;
            }
        }
    }
}
