package com.dortevik.android.asl.utils

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.dortevik.android.asl.login.interactors.LoginInteractor
import kotlinx.coroutines.runBlocking

/**
 * Logs the stored account in again after a database upgrade that asked for it, using the stored
 * credentials, with push registration.
 */
class PostMigrationReloginService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        ASLog.d("PostMigrationReloginService: relogin after migration")
        val started = runBlocking {
            LoginInteractor.instance.reloginCurrentUserIfNeeded(true)
        }
        ASLog.d("PostMigrationReloginService: relogin started = $started")
    }

    companion object {
        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                context,
                PostMigrationReloginService::class.java,
                Constants.JobIdsCodes.POST_MIGRATION_RELOGIN_SERVICE_JOB_ID,
                intent
            )
        }
    }
}
