/*
 * Starts a background refresh of the current account's users and then syncs the owner's
 * do-not-disturb flag into account preferences. The service managers and the current account are
 * looked up through ServiceManager on each access rather than cached. The refresh runs in a new
 * IO-dispatched CoroutineScope that no caller owns, so the method returns immediately and the work
 * is not cancelled along with the caller.
 */
package com.dortevik.android.asl.users

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsersInteractor {

    private val usersRepository = UsersRepository()
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()
    val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager
    val accountPreferencesManager: IAccountPreferencesManager
        get() = serviceManager.getManager("account_prefs") as IAccountPreferencesManager
    val currentAccount: AccountModel?
        get() = accountManager.getCurrentAccount()

    fun updateUsersByRevisionsAsync() {
        // Nothing runs when there is no current account or its accountId is null or empty.
        currentAccount?.takeIf { !it.accountId.isNullOrEmpty() }?.let { account ->
            CoroutineScope(Dispatchers.IO).launch {
                val result = usersRepository.updateUsersByRevisions(account.accountId, account.login)
                if (result is Result.Success) {
                    // The owner is the returned user whose userId equals the account's ownerId; if
                    // no user matches, preferences are left alone.
                    result.data?.find { it.userId.equals(account.ownerId) }?.also { user ->
                        with(accountPreferencesManager) {
                            // DND is written only when it differs, so an unchanged value causes no
                            // preference update.
                            if (user.doNotDisturb != dndMode) {
                                updateDndMode(user.doNotDisturb)
                            }
                        }
                    }
                    // Notified after every successful refresh, even when the owner was missing or
                    // DND did not change; a null from getManagerV2 simply skips the notification.
                    val userPresenceManager =
                        serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager?
                    userPresenceManager?.onDndStatusUpdated()
                }
            }
        }
    }
}
