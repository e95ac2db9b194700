/*
 * Background job service that reads a command ID from each intent and, for the push-proxy command,
 * refreshes push-token registration for the current account. Managers are fetched from
 * ServiceManager by string key, and a false result from the token manager is only logged.
 */
package com.dortevik.android.asl.pushtoken.registration;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.pushtoken.PushTokenManager;
import com.dortevik.android.asl.utils.ASLog;

public class PushRegistrationService extends JobIntentService {

    protected static final String LOG_TAG = "PushRegistrationService: ";

    public static final String EXTRA_CMD_ID = "extra_cmd_id";
    public static final int CMD_PUSH_PROXY = 1;
    protected static final int CMD_INVALID = -1;

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with no command extra are logged and dropped; a command value other than
        // CMD_PUSH_PROXY, including the CMD_INVALID default, is ignored without any log.
        if (!intent.hasExtra(EXTRA_CMD_ID)) {
            ASLog.w(LOG_TAG + "Incorrect command has been sent to Push Registration Service.");
            return;
        }
        int cmdId = intent.getIntExtra(EXTRA_CMD_ID, CMD_INVALID);
        if (cmdId == CMD_PUSH_PROXY) {
            executePushProxyCommand();
        }
    }

    private void executePushProxyCommand() {
        ASLog.d(LOG_TAG + "Executing push proxy registration command...");
        PushTokenManager pushTokenManagerV2 = (PushTokenManager) ServiceManager.getInstance().getManagerV2("push_token_v2");
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        AccountModel accountModel = accountManager.getCurrentAccount();
        // Nothing happens when there is no current account; the short-circuit keeps
        // updateTokenRegistration from being called with null.
        if (accountModel != null && !pushTokenManagerV2.updateTokenRegistration(accountModel)) {
            ASLog.w(LOG_TAG + "executePushProxyCommand: could not start registering push: Google service is not available");
        }
    }
}
