/*
 * Forwards box-level voicemail actions to VoicemailsManager and re-exposes its event flows. The
 * class keeps no state of its own: each property getter looks up the manager or the account again
 * through ServiceManager on every access. refreshVoicemails and loadBoxes first resolve the
 * current account's properties and return Failure(LogoutError) when there are none. Otherwise they
 * pass the account values on. The other calls go to the manager without an account check.
 */
package com.dortevik.android.asl.voicemails.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.android.asl.voicemails.domain.models.BoxesEvents
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListUpdateEvents

import kotlinx.coroutines.flow.Flow

class VoicemailsBoxesInteractor {

  /**
   * Returns the manager's flow directly, so collectors see the same events the manager emits.
   */
  val voicemailsListUpdateEvents: Flow<VoicemailsListUpdateEvents>
    get() {
      return voicemailsManager.voicemailsListUpdateEvents
    }

  val voicemailsBoxesEvents: Flow<BoxesEvents>
    get() {
      return voicemailsManager.voicemailsBoxesEvents
    }

  /**
   * Fetched again on every use; the cast throws if the registered "voicemails_manager" is not a
   * VoicemailsManager.
   */
  private val voicemailsManager: VoicemailsManager
    get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

  private val accountManager: IAccountManager
    get() = ServiceManager.getInstance().getManager("account") as IAccountManager

  /**
   * May be null; getAccountProperties decides whether it counts as logged in.
   */
  private val currentAccount: AccountModel?
    get() = accountManager.currentAccount

  suspend fun dateRangeChanged(start: Long?, end: Long?) {
    voicemailsManager.dateRangeChanged(start, end)
  }

  suspend fun refreshVoicemails(): Result<Unit> {
    // Missing account properties mean the user is logged out
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.refreshVoicemails(currentAccount.accountId)
  }

  /**
   * A null boxId is passed through unchanged; the manager decides what it selects.
   */
  suspend fun selectBox(boxId: String?): VmBoxesDomainModel {
    return voicemailsManager.selectBox(boxId)
  }

  /**
   * Not suspending and not guarded by an account check.
   */
  fun clearVoicemails() {
    voicemailsManager.clearVoicemails()
  }

  suspend fun loadBoxes(): Result<List<VmBoxesDomainModel>> {
    // Same logout guard as refreshVoicemails; the local name shadows the property for the rest of
    // the method.
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    // The arguments go in this order: login, extension, accountId, ownerId.
    return voicemailsManager.loadBoxes(
      currentAccount.login, currentAccount.extension, currentAccount.accountId, currentAccount.ownerId)
  }
}
