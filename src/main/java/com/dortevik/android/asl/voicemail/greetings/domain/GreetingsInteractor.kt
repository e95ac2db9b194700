/*
 * Gives the signed-in account access to its voicemail greetings by finding the current account and
 * its personal voicemail box, then handing the work to a greetings manager. Each dependency is
 * looked up again from the ServiceManager registry on every property read, so no manager or
 * account is cached between calls. Most methods turn a missing account, a missing box or a null
 * manager reply into a Result.Failure. chooseGreeting instead just returns, and getGreetingUrl
 * returns null. The three flows and the TTS properties pass the manager's state straight through.
 */
package com.dortevik.android.asl.voicemail.greetings.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.errorhandling.domain.DataError
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import java.io.File
import kotlinx.coroutines.flow.Flow

class GreetingsInteractor {
    /**
     * The registry entry is fetched and cast on every read, so the cast throws if "account" holds
     * something other than an IAccountManager.
     */
    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    /**
     * Each read asks the account manager again. A null here means there is no signed-in account,
     * which most methods report as LogoutError.
     */
    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    private val greetingsManager: GreetingsManager
        get() = ServiceManager.getInstance()
            .getManagerV2("voicemail_greetings_manager") as GreetingsManager

    private val voicemailManager: VoicemailsManager
        get() = ServiceManager.getInstance()
            .getManagerV2("voicemails_manager") as VoicemailsManager

    val currentGreetingFlow: Flow<GreetingState>
        get() = greetingsManager.currentGreetingFlow

    val updateGreetingsFlow: Flow<Boolean>
        get() = greetingsManager.updateGreetingsFlow

    val chosenGreetingFlow: Flow<GreetingCandidate>
        get() = greetingsManager.chosenGreetingFlow

    suspend fun loadNextGreetings(): Result<Pair<Boolean, List<GreetingDomainModel>>> {
        // Reads accountId and ownerId into one pair from a single account read, so both belong to
        // the same account. A null manager reply is also reported as LogoutError, the same as a
        // missing account.
        val accountProperties =
            currentAccount?.run { this.accountId to this.ownerId } ?: return Result.Failure(Error.LogoutError)
        return greetingsManager.loadNextGreetings(
            accountProperties.first,
            accountProperties.second
        ) ?: Result.Failure(Error.LogoutError)
    }

    /**
     * Uses the same guard and null mapping as loadNextGreetings, but calls the manager's
     * refreshGreetings.
     */
    suspend fun refreshGreetings(): Result<Pair<Boolean, List<GreetingDomainModel>>> {
        val accountProperties =
            currentAccount?.run { this.accountId to this.ownerId } ?: return Result.Failure(Error.LogoutError)
        return greetingsManager.refreshGreetings(
            accountProperties.first,
            accountProperties.second
        ) ?: Result.Failure(Error.LogoutError)
    }

    /**
     * Returns nothing, so when the account or the personal box is missing, the call simply does
     * nothing and the caller cannot tell it was skipped.
     */
    suspend fun chooseGreeting(greeting: GreetingCandidate) {
        val accountId = currentAccount?.accountId ?: return
        val vmBoxId = getPersonalVoiceMailBox()?.vmBoxId ?: return
        greetingsManager.chooseGreeting(accountId, vmBoxId, greeting)
    }

    fun getRecordingFile(): File {
        return greetingsManager.getRecordingFile()
    }

    fun retrieveGreetingFromUri(uriString: String): Result<File> {
        return greetingsManager.retrieveGreetingFromUri(uriString)
    }

    suspend fun downloadMediaFile(mediaId: String): Result<File> {
        val accountId = currentAccount?.accountId ?: return Result.Failure(Error.LogoutError)
        return greetingsManager.downloadMediaFile(accountId, mediaId) ?: Result.Failure(Error.LogoutError)
    }

    suspend fun createTts(text: String, voice: TtsVoice): Result<GreetingDomainModel> {
        val accountId = currentAccount?.accountId ?: return Result.Failure(Error.LogoutError)
        // A missing voicemail box is reported here as LogoutError, while assignMedia,
        // loadCurrentGreeting and removeGreeting report it as IncorrectDataError.
        val vmBoxId = getPersonalVoiceMailBox()?.vmBoxId ?: return Result.Failure(Error.LogoutError)
        return greetingsManager.createTts(accountId, vmBoxId, text, voice) ?: Result.Failure(Error.LogoutError)
    }

    suspend fun updateTts(id: String, text: String, voice: TtsVoice): Result<GreetingDomainModel> {
        val accountId = currentAccount?.accountId ?: return Result.Failure(Error.LogoutError)
        return greetingsManager.updateTts(accountId, id, text, voice) ?: Result.Failure(Error.LogoutError)
    }

    suspend fun assignMedia(greeting: GreetingCandidate): Result<Boolean> {
        val accountId = currentAccount?.accountId ?: return Result.Failure(Error.LogoutError)
        val vmBoxId = getPersonalVoiceMailBox()?.vmBoxId ?: return Result.Failure(Error.IncorrectDataError)
        // The manager already returns a non-null Result, so it is passed on unchanged with no
        // fallback.
        return greetingsManager.assignCandidate(accountId, vmBoxId, greeting)
    }

    suspend fun uploadFile(file: File): Result<GreetingDomainModel> {
        // Reads currentAccount through accountManager directly, which is the same lookup the
        // currentAccount getter performs.
        val currentAccount = accountManager.currentAccount ?: return Result.Failure(Error.LogoutError)
        return greetingsManager.uploadFile(currentAccount.accountId, file)
    }

    suspend fun loadCurrentGreeting(): Result<Unit> {
        // Gets the accountId through getAccountProperties, and a null manager reply becomes
        // IncorrectDataError rather than LogoutError.
        val accountId = currentAccount?.getAccountProperties()?.accountId ?: return Result.Failure(Error.LogoutError)
        val vmBoxId = getPersonalVoiceMailBox()?.vmBoxId ?: return Result.Failure(Error.IncorrectDataError)
        return greetingsManager.loadCurrentGreeting(accountId, vmBoxId) ?: Result.Failure(Error.IncorrectDataError)
    }

    val ttsVoice: TtsVoice
        get() = greetingsManager.getTtsVoice()

    val ttsText: String
        get() = greetingsManager.getTtsText()

    suspend fun removeGreeting(candidate: GreetingCandidate): Result<Boolean> {
        val accountId = currentAccount?.accountId ?: return Result.Failure(Error.LogoutError)
        val vmBoxId = getPersonalVoiceMailBox()?.vmBoxId ?: return Result.Failure(Error.IncorrectDataError)
        return greetingsManager.removeGreeting(accountId, vmBoxId, candidate)
    }

    /**
     * Finds the box by the current account's login and extension. It returns null when nobody is
     * signed in or when the voicemail manager finds no box, and callers map that null to their own
     * failure.
     */
    private suspend fun getPersonalVoiceMailBox(): VmBoxesDomainModel? {
        val currentAccount = currentAccount ?: return null
        return voicemailManager.getPersonalVoicemailBox(
            currentAccount.login,
            currentAccount.extension
        )
    }

    /**
     * Not suspending, and it needs only the accountId. The voicemail box is not looked up here.
     */
    fun getGreetingUrl(greetingId: String): String? {
        val accountId = currentAccount?.accountId ?: return null
        return greetingsManager.getGreetingUrl(accountId, greetingId)
    }

    /**
     * Unlike the greeting calls, a missing number is reported as DataError.NotFoundError, so
     * callers can tell "no number" apart from "signed out".
     */
    suspend fun getVoicemailNumber(): Result<String> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)
        val voicemailNumber = voicemailManager.getPersonalVoicemailBoxPhoneNumberWithTwoStars(
            account.login,
            account.extension
        )
        return if (voicemailNumber != null) {
            Result.Success(voicemailNumber)
        } else {
            Result.Failure(DataError.NotFoundError)
        }
    }
}
