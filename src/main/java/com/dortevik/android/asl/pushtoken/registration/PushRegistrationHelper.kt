package com.dortevik.android.asl.pushtoken.registration

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.dortevik.android.asl.utils.ASLog
import java.util.concurrent.TimeUnit

/**
 * Retries the push proxy registration until it succeeds: a periodic job, run whenever the device
 * is online, that registers the current account's push token again.
 */
object PushRegistrationHelper {

    private const val LOG_TAG = "PushRegistrationHelper:"
    private const val WORK_NAME = "push_proxy_registration"
    private const val RETRY_INTERVAL_MINUTES = 15L

    /**
     * Schedules the retries; an already scheduled retry is kept.
     */
    @JvmStatic
    fun startPushProxyRegistration(context: Context) {
        val request = PeriodicWorkRequestBuilder<PushRegistrationWorker>(RETRY_INTERVAL_MINUTES, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        try {
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
            ASLog.d("$LOG_TAG push proxy registration retries scheduled")
        } catch (e: IllegalStateException) {
            ASLog.e("$LOG_TAG WorkManager is not available", e)
        }
    }

    /**
     * Stops the retries.
     */
    @JvmStatic
    fun cancelPushProxyRegistration(context: Context) {
        try {
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork(WORK_NAME)
        } catch (e: IllegalStateException) {
            ASLog.e("$LOG_TAG WorkManager is not available", e)
        }
    }
}
