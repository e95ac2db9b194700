package com.dortevik.android.asl.voicemail.greetings.data

import android.content.Context
import android.net.Uri
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.DataError
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingData
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingMediaData
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingMetadataRequest
import com.dortevik.android.asl.voicemail.greetings.data.api.models.TtsRequest
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingDomainModel
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsRepository
import com.dortevik.android.asl.voicemail.greetings.domain.TtsVoice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GreetingsRepositoryImpl(context: Context) : GreetingsRepository {

    /**
     * Only the application context is kept, so the repository does not hold on to a screen's
     * context.
     */
    private val appContext = context.applicationContext

    /**
     * Created on first use.
     */
    private val dataSource by lazy { GreetingsDataSource() }

    /**
     * Recomputed on each access, and mkdirs recreates the folder if the cache was cleared in
     * between.
     */
    private val greetingsDir: File
        get() = File(appContext.cacheDir, GREETINGS_DIR).apply { mkdirs() }

    override suspend fun getGreetings(
        accountId: String,
        ownerId: String,
        startKey: String?
    ): Result<Pair<List<GreetingDomainModel>, String?>> = request {
        val response = dataSource.getGreetings(accountId, ownerId, startKey)
        // Null entries and documents without an id are dropped.
        val greetings = response.data.orEmpty().mapNotNull { it?.toDomainModel() }
        // An empty key is treated as no key, which marks the last page.
        greetings to response.nextStartKey?.takeIf { it.isNotEmpty() }
    }

    override suspend fun getGreeting(accountId: String, greetingId: String): Result<GreetingDomainModel> = request {
        dataSource.getMediaMetadata(accountId, greetingId).greetingData.toDomainModel()
            ?: throw IOException("Greeting $greetingId has no id")
    }

    override suspend fun getAssignedGreetingId(accountId: String, vmBoxId: String): Result<String?> = request {
        // An empty id counts as none, meaning the box plays the default.
        dataSource.getCurrentGreeting(accountId, vmBoxId).data?.media?.unavailable?.takeIf { it.isNotEmpty() }
    }

    override suspend fun assignGreeting(accountId: String, vmBoxId: String, greetingId: String?): Result<Boolean> =
        request { dataSource.assignGreeting(accountId, vmBoxId, GreetingMediaData(greetingId)) }

    override suspend fun uploadGreeting(
        accountId: String,
        ownerId: String?,
        file: File,
        type: GreetingDomainModel.GreetingType
    ): Result<GreetingDomainModel> = request {
        // The document is created first; its returned id names where the raw audio is uploaded.
        val name = createName(type)
        val mediaId = dataSource.createMetadata(
            accountId,
            GreetingMetadataRequest(GreetingMetadataRequest.Data(name = name, mediaSource = type.mediaSource, ownerId = ownerId))
        )
        val description = dataSource.uploadMedia(accountId, mediaId, file)
        // When the upload reply has no id, the model is built from the known id, name and type.
        description.greetingData.toDomainModel()
            ?: GreetingDomainModel(id = mediaId, name = name, type = type)
    }

    override suspend fun createTts(
        accountId: String,
        ownerId: String?,
        text: String,
        voice: TtsVoice
    ): Result<GreetingDomainModel> = request {
        val request = TtsRequest(
            TtsRequest.Data(
                name = createName(GreetingDomainModel.GreetingType.TTS),
                tts = TtsRequest.Tts(text, voice.value),
                ownerId = ownerId
            )
        )
        dataSource.createTts(accountId, request).greetingData.toDomainModel()
            ?: throw IOException("Created greeting has no id")
    }

    override suspend fun updateTts(
        accountId: String,
        greetingId: String,
        text: String,
        voice: TtsVoice
    ): Result<GreetingDomainModel> = request {
        // The current document supplies the name and owner, so the update keeps them; a generated
        // name stands in when it has none.
        val current = dataSource.getMediaMetadata(accountId, greetingId).greetingData
        val request = TtsRequest(
            TtsRequest.Data(
                name = current.name ?: createName(GreetingDomainModel.GreetingType.TTS),
                tts = TtsRequest.Tts(text, voice.value),
                ownerId = current.ownerId
            )
        )
        dataSource.updateTts(accountId, greetingId, request).toDomainModelOrThrow()
    }

    override suspend fun deleteGreeting(accountId: String, greetingId: String): Result<Boolean> =
        request { dataSource.removeGreeting(accountId, greetingId) }

    override suspend fun downloadGreeting(accountId: String, greetingId: String): Result<File> = request {
        // One file per greeting id; a new download truncates and replaces the old one.
        val target = File(greetingsDir, "$greetingId$DOWNLOAD_EXTENSION")
        // use closes both streams, even when the copy throws.
        dataSource.getMediaFile(accountId, greetingId).use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
        target
    }

    override fun getGreetingUrl(accountId: String, greetingId: String): String =
        dataSource.getGreetingUrl(accountId, greetingId)

    override fun getRecordingFile(): File = File(greetingsDir, RECORDING_FILE_NAME)

    override fun copyFromUri(uriString: String): Result<File> {
        return try {
            val uri = Uri.parse(uriString)
            val extension = extensionOf(uri)
            val target = File(greetingsDir, "$PICKED_FILE_NAME.$extension")
            // A uri without a scheme, or a file uri, is read from its path; anything else goes
            // through the content resolver.
            val input = if (uri.scheme == null || uri.scheme == "file") {
                File(uri.path ?: uriString).inputStream()
            } else {
                // A resolver that returns no stream ends the method with a failure.
                appContext.contentResolver.openInputStream(uri) ?: return Result.Failure(Error.IncorrectDataError)
            }
            var size = 0L
            input.use { stream ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    // Bytes are counted before they are written, so the copy never grows past the
                    // limit: with full 8192-byte reads, a 6 MiB source passes 640 reads (exactly 5
                    // MiB) and fails on the 641st.
                    while (true) {
                        val read = stream.read(buffer)
                        if (read < 0) break
                        size += read
                        if (size > MAX_FILE_SIZE_BYTES) {
                            // Closed before the delete so the partial copy is removed.
                            output.close()
                            target.delete()
                            return Result.Failure(DataError.BigDataError)
                        }
                        output.write(buffer, 0, read)
                    }
                }
            }
            Result.Success(target)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    private fun extensionOf(uri: Uri): String {
        // The type reported by the resolver wins; otherwise a path ending of 1 to 5 characters is
        // used, and "mp3" is the fallback. Example: "clip.WAV" with no known type gives "wav",
        // while "notes" or "a.backup2024" give "mp3".
        val fromType = appContext.contentResolver.getType(uri)
            ?.let { android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        val fromPath = uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..5 }
        return (fromType ?: fromPath ?: DEFAULT_EXTENSION).lowercase(Locale.ROOT)
    }

    private fun createName(type: GreetingDomainModel.GreetingType): String {
        // A new formatter per call, in the device time zone; Locale.US keeps the digits ASCII. The
        // name reads as "tts greeting " followed by the date and the time to the second.
        val stamp = SimpleDateFormat(NAME_DATE_FORMAT, Locale.US).format(Date())
        return "${type.mediaSource} greeting $stamp"
    }

    private fun com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingDescription.toDomainModelOrThrow() =
        greetingData.toDomainModel() ?: throw IOException("Greeting has no id")

    private fun GreetingData.toDomainModel(): GreetingDomainModel? {
        // Gson fills fields by reflection and can leave this non-null id null when the key is
        // missing, so the null check is kept.
        @Suppress("SENSELESS_COMPARISON")
        if (id == null || id.isEmpty()) return null
        val type = GreetingDomainModel.GreetingType.fromMediaSource(mediaSource)
        return GreetingDomainModel(
            id = id,
            name = name.orEmpty(),
            type = type,
            text = tts?.text,
            voice = TtsVoice.fromValue(tts?.voice)
        )
    }

    /**
     * Every server call runs on the IO dispatcher; an exception from the block, such as the
     * IOExceptions thrown above, becomes a Failure.
     */
    private suspend fun <T> request(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Result.Success(block())
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    companion object {
        private const val GREETINGS_DIR = "greetings"
        private const val RECORDING_FILE_NAME = "greeting_recording.wav"
        private const val PICKED_FILE_NAME = "greeting_picked"
        private const val DOWNLOAD_EXTENSION = ".mp3"
        private const val DEFAULT_EXTENSION = "mp3"
        private const val NAME_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
        /**
         * Copy buffer size, and so the step by which the size check advances.
         */
        private const val BUFFER_SIZE = 8192

        /**
         * Largest greeting file accepted from the device.
         */
        private const val MAX_FILE_SIZE_BYTES = 5L * 1024 * 1024
    }
}
