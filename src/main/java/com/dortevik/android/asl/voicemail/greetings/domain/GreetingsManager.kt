package com.dortevik.android.asl.voicemail.greetings.domain

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import kotlinx.coroutines.flow.Flow
import java.io.File

/**
 * Voicemail greetings of the signed-in user: the list, the assigned one and the one being edited.
 */
interface GreetingsManager : IManager {

    /** The greeting assigned to the personal box. */
    val currentGreetingFlow: Flow<GreetingState>

    /** Emits true whenever the list of greetings changed on the server. */
    val updateGreetingsFlow: Flow<Boolean>

    /** The greeting the user is looking at. */
    val chosenGreetingFlow: Flow<GreetingCandidate>

    /**
     * The next page; the result holds whether more pages follow and every greeting loaded so far.
     */
    suspend fun loadNextGreetings(accountId: String, ownerId: String): Result<Pair<Boolean, List<GreetingDomainModel>>>

    suspend fun refreshGreetings(accountId: String, ownerId: String): Result<Pair<Boolean, List<GreetingDomainModel>>>

    suspend fun chooseGreeting(accountId: String, vmBoxId: String, greeting: GreetingCandidate)

    suspend fun assignCandidate(accountId: String, vmBoxId: String, greeting: GreetingCandidate): Result<Boolean>

    suspend fun loadCurrentGreeting(accountId: String, vmBoxId: String): Result<Unit>

    suspend fun createTts(accountId: String, vmBoxId: String, text: String, voice: TtsVoice): Result<GreetingDomainModel>

    suspend fun updateTts(accountId: String, id: String, text: String, voice: TtsVoice): Result<GreetingDomainModel>

    suspend fun uploadFile(accountId: String?, file: File): Result<GreetingDomainModel>

    suspend fun removeGreeting(accountId: String, vmBoxId: String, candidate: GreetingCandidate): Result<Boolean>

    suspend fun downloadMediaFile(accountId: String, mediaId: String): Result<File>

    fun getRecordingFile(): File

    fun retrieveGreetingFromUri(uriString: String): Result<File>

    fun getGreetingUrl(accountId: String, greetingId: String): String?

    /** The voice of the last spoken greeting made or opened. */
    fun getTtsVoice(): TtsVoice

    /** The text of the last spoken greeting made or opened. */
    fun getTtsText(): String
}
