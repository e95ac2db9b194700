/*
 * Runs as a WorkManager Worker that asks the push token manager to update token registration for
 * the current account. doWork calls the private helper, which fetches both managers from the
 * ServiceManager singleton on each run. With no current account it logs an error and stops;
 * otherwise it logs a warning when updateTokenRegistration reports that it could not start. doWork
 * reports success in every case, so any problem shows only in the log.
 */
package com.dortevik.android.asl.pushtoken.registration

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.pushtoken.PushTokenManager
import com.dortevik.android.asl.utils.ASLog

class PushRegistrationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

	companion object {
        const val LOG_TAG = "PushRegistrationWorker: "
	}

	override fun doWork(): Result {
        executePushProxyCommand()
        return Result.success()
	}

    private fun executePushProxyCommand() {
        ASLog.d("${LOG_TAG}Executing push proxy registration command...")
        val serviceManager = ServiceManager.getInstance()
        val mPushManager: PushTokenManager = serviceManager.getManagerV2("push_token_v2") as PushTokenManager
        val mAccountManager: IAccountManager = serviceManager.getManager("account") as IAccountManager
        val accountModel = mAccountManager.currentAccount
        if (accountModel == null) {
            ASLog.e("${LOG_TAG}executePushProxyCommand: could not start registering push: account or config is null")
            return
        }
        val startedSuccessfully = mPushManager.updateTokenRegistration(accountModel)
        if (!startedSuccessfully) {
            ASLog.w("${LOG_TAG}executePushProxyCommand: could not start registering push: Google service is not available")
        }
    }
}
