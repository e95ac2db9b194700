package com.dortevik.android.asl.voicemail.greetings.domain

import com.dortevik.android.asl.errorhandling.domain.Result
import java.io.File

/**
 * Greetings on the server and greeting audio files on the device.
 */
interface GreetingsRepository {

    /**
     * A page of the user's greetings and the key of the next page (null at the end).
     */
    suspend fun getGreetings(accountId: String, ownerId: String, startKey: String?): Result<Pair<List<GreetingDomainModel>, String?>>

    suspend fun getGreeting(accountId: String, greetingId: String): Result<GreetingDomainModel>

    /**
     * The greeting assigned to the box; null data means the default one.
     */
    suspend fun getAssignedGreetingId(accountId: String, vmBoxId: String): Result<String?>

    /**
     * Assigns the greeting to the box; a null id restores the default greeting.
     */
    suspend fun assignGreeting(accountId: String, vmBoxId: String, greetingId: String?): Result<Boolean>

    suspend fun uploadGreeting(accountId: String, ownerId: String?, file: File, type: GreetingDomainModel.GreetingType): Result<GreetingDomainModel>

    suspend fun createTts(accountId: String, ownerId: String?, text: String, voice: TtsVoice): Result<GreetingDomainModel>

    suspend fun updateTts(accountId: String, greetingId: String, text: String, voice: TtsVoice): Result<GreetingDomainModel>

    suspend fun deleteGreeting(accountId: String, greetingId: String): Result<Boolean>

    suspend fun downloadGreeting(accountId: String, greetingId: String): Result<File>

    fun getGreetingUrl(accountId: String, greetingId: String): String

    /**
     * Where a greeting is recorded on the device.
     */
    fun getRecordingFile(): File

    /**
     * Copies the audio behind a content or file uri to a private file; a file over the size limit
     * fails with DataError.BigDataError.
     */
    fun copyFromUri(uriString: String): Result<File>
}
