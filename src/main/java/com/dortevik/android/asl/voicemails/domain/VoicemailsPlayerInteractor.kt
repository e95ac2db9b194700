/*
 * Backs the voicemail player by forwarding to VoicemailsManager. It marks messages heard or
 * unheard, recovers and deletes them, reads the selected box, fetches transcription details,
 * prepares deletion and builds a playback URL. Each call that needs the account resolves its
 * properties first. The Result-returning calls then yield Failure(LogoutError) when there are
 * none. getVoicemailUrl has no Result and returns an empty string instead. The manager and the
 * account manager are looked up through ServiceManager on every access, so the class keeps no
 * state.
 */
package com.dortevik.android.asl.voicemails.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailTranscriptionDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType

class VoicemailsPlayerInteractor {

  /**
   * Looked up on every access rather than cached.
   */
  private val voicemailsManager: VoicemailsManager
    get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

  private val accountManager: IAccountManager
    get() = ServiceManager.getInstance().getManager("account") as IAccountManager

  private val currentAccount: AccountModel?
    get() = accountManager.currentAccount

  /**
   * The same heard-marking path as VoicemailsListInteractor.markAsHeard: it calls
   * markAsHeardUnheard with true.
   */
  suspend fun markAsHeard(voicemailsIds: List<String>): Result<Unit> {
    // Missing account properties mean the user is logged out
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.markAsHeardUnheard(true, voicemailsIds, currentAccount.accountId)
  }

  suspend fun markAsUnheard(voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.markAsHeardUnheard(false, voicemailsIds, currentAccount.accountId)
  }

  /**
   * Recovery is scoped to the current account id; the logout guard runs first.
   */
  suspend fun recover(voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.recover(voicemailsIds, currentAccount.accountId)
  }

  /**
   * Parameter order differs from the manager: type comes first here and last in the manager call.
   */
  suspend fun delete(type: VoicemailType, voicemailsIds: List<String>): Result<Unit> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager.delete(voicemailsIds, currentAccount.accountId, type)
  }

  /**
   * No account check; the selected box comes straight from the manager.
   */
  suspend fun getSelectedBox(): VmBoxesDomainModel {
    return voicemailsManager.getSelectedBox()
  }

  /**
   * Takes mediaId before vmBoxId, while the manager gets accountId, vmBoxId, then mediaId.
   */
  suspend fun getVoicemailDetails(mediaId: String, vmBoxId: String): Result<VoicemailTranscriptionDomainModel> {
    val currentAccount = getAccountProperties(currentAccount) ?: return Result.Failure(Error.LogoutError)
    return voicemailsManager
      .getVoicemailDetails(currentAccount.accountId, vmBoxId, mediaId)
  }

  /**
   * Unguarded and returns nothing; there is no undo counterpart in this class.
   */
  suspend fun prepareForDelete(voicemailsIds: List<String>) {
    voicemailsManager.prepareForDelete(voicemailsIds)
  }

  /**
   * Not suspending, so it builds the URL synchronously; with no account properties it returns "",
   * and callers must treat an empty result as no playable URL.
   */
  fun getVoicemailUrl(mediaId: String, vmBoxId: String): String {
    val currentAccount = getAccountProperties(currentAccount)
    return if (currentAccount != null) {
      // Argument order is accountId, vmBoxId, mediaId, so for mediaId "m1" in box "b1" the manager
      // gets (accountId, "b1", "m1").
      voicemailsManager.getVoicemailUrl(currentAccount.accountId, vmBoxId, mediaId)
    } else {
      ""
    }
  }
}
