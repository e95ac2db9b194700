/*
 * Serves the voicemail list screen by forwarding to VoicemailsManager. It exposes per-type list
 * state, paging, marking heard or unheard, recovery and deletion with a prepare and undo step. The
 * class holds no state: the manager and the account are looked up through ServiceManager on each
 * property access. loadNextVoicemails, markAsHeard, markAsUnheard, recover and delete all resolve
 * account properties first. They return Failure(LogoutError) without calling the manager when none
 * exist. getVoicemailsState, getVoicemail, prepareForDelete and undoDelete skip that check.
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
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListState

import kotlinx.coroutines.flow.Flow

class VoicemailsListInteractor {

  val voicemailsBoxesEvents: Flow<BoxesEvents>
    get() {
      return voicemailsManager.voicemailsBoxesEvents
    }

  /**
   * Resolved again on every access; the cast throws if the registered object has another type.
   */
  private val voicemailsManager: VoicemailsManager
    get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

  private val accountManager: IAccountManager
    get() = ServiceManager.getInstance().getManager("account") as IAccountManager

  private val currentAccount: AccountModel?
    get() = accountManager.currentAccount

  /**
   * Each VoicemailType gets its own state flow from the manager; no account is needed to observe
   * it.
   */
  fun getVoicemailsState(type: VoicemailType): Flow<VoicemailsListState> {
    return voicemailsManager.getVoicemailListState(type)
  }

  suspend fun loadNextVoicemails(type: VoicemailType): Result<Unit> {
    // Missing account properties mean the user is logged out
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    // Pages are requested per account id and type, so different types page separately in the
    // manager.
    return voicemailsManager.loadNextVoicemails(currentAccount.accountId, type)
  }

  /**
   * markAsHeard and markAsUnheard share markAsHeardUnheard and differ only in the leading flag,
   * true here.
   */
  suspend fun markAsHeard(voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.markAsHeardUnheard(true, voicemailsIds, currentAccount.accountId)
  }

  /**
   * Same call with the flag false.
   */
  suspend fun markAsUnheard(voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.markAsHeardUnheard(false, voicemailsIds, currentAccount.accountId)
  }

  suspend fun recover(voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.recover(voicemailsIds, currentAccount.accountId)
  }

  /**
   * The interactor takes the type first, but the manager receives ids, account id, then type.
   */
  suspend fun delete(type: VoicemailType, voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.delete(voicemailsIds, currentAccount.accountId, type)
  }

  /**
   * Synchronous and unguarded; it returns whatever the manager holds for this id.
   */
  fun getVoicemail(voicemailId: String): VoicemailDomainModel {
    return voicemailsManager.getVoicemail(voicemailId)
  }

  /**
   * No account check, and no Result is returned, so failures are not reported to the caller here.
   */
  suspend fun prepareForDelete(voicemailsIds: List<String>) {
    voicemailsManager.prepareForDelete(voicemailsIds)
  }

  /**
   * Takes no arguments; any record of what to undo is kept outside this class, which stores
   * nothing.
   */
  suspend fun undoDelete() {
    voicemailsManager.undoDelete()
  }
}
