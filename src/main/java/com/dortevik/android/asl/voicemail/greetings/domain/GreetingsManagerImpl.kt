/*
 * Keeps the user's greetings in memory and forwards every server call to GreetingsRepository.
 * Three flows carry the state: the assigned greeting, the candidate on screen, and a stream of
 * change events with no replay. Paging keeps the loaded list, the next start key and a more-pages
 * flag, which refreshGreetings resets and loadNextGreetings advances under listMutex. Calls that
 * change the server update the two state flows first and emit the change event last, and after
 * assignment or removal the chosen candidate falls back to the current greeting. onCleared returns
 * the flows and paging to their starting values.
 */
package com.dortevik.android.asl.voicemail.greetings.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

class GreetingsManagerImpl(
    private val repository: GreetingsRepository
) : GreetingsManager {

    private val _currentGreetingFlow = MutableStateFlow<GreetingState>(GreetingState.NotInitialised)
    /**
     * With no replay, a collector only sees events emitted after it subscribes; the buffer of
     * eight lets emit return without waiting while slow collectors catch up, and with no collector
     * the event is dropped.
     */
    private val _updateGreetingsFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 8)
    private val _chosenGreetingFlow = MutableStateFlow<GreetingCandidate>(GreetingCandidate.None)

    /**
     * The StateFlow itself is returned, so a new collector gets the latest state at once.
     */
    override val currentGreetingFlow: Flow<GreetingState>
        get() = _currentGreetingFlow

    override val updateGreetingsFlow: Flow<Boolean>
        get() = _updateGreetingsFlow.asSharedFlow()

    override val chosenGreetingFlow: Flow<GreetingCandidate>
        get() = _chosenGreetingFlow

    /**
     * listMutex serialises page loads, so two of them never read the same start key and append the
     * same page twice.
     */
    private val listMutex = Mutex()
    private var loadedGreetings: List<GreetingDomainModel> = emptyList()
    private var nextStartKey: String? = null
    private var hasMore = true

    /**
     * Volatile so a value written by a coroutine on one thread is seen by the plain getters on
     * another.
     */
    @Volatile
    private var ttsVoice: TtsVoice = TtsVoice.FEMALE_EN_US

    @Volatile
    private var ttsText: String = ""

    override suspend fun loadNextGreetings(
        accountId: String,
        ownerId: String
    ): Result<Pair<Boolean, List<GreetingDomainModel>>> = listMutex.withLock {
        // After the last page, the cached list is returned without a request.
        if (!hasMore) return@withLock Result.Success(false to loadedGreetings)
        loadPage(accountId, ownerId)
    }

    override suspend fun refreshGreetings(
        accountId: String,
        ownerId: String
    ): Result<Pair<Boolean, List<GreetingDomainModel>>> = listMutex.withLock {
        // Cleared before loading, so the first page is requested without a start key.
        loadedGreetings = emptyList()
        nextStartKey = null
        hasMore = true
        loadPage(accountId, ownerId)
    }

    private suspend fun loadPage(accountId: String, ownerId: String): Result<Pair<Boolean, List<GreetingDomainModel>>> =
        when (val result = repository.getGreetings(accountId, ownerId, nextStartKey)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> {
                // A success with no data counts as an empty last page.
                val (page, next) = result.data ?: (emptyList<GreetingDomainModel>() to null)
                // Pages are merged by id, keeping the first copy: loaded [a, b] plus page [b, c]
                // gives [a, b, c].
                loadedGreetings = (loadedGreetings + page).distinctBy { it.id }
                nextStartKey = next
                // The repository turns an empty key into null, so either one ends paging.
                hasMore = next != null
                Result.Success(hasMore to loadedGreetings)
            }
        }

    /**
     * A spoken greeting without its text (as listed) is read in full first, so that it can be
     * edited.
     */
    override suspend fun chooseGreeting(accountId: String, vmBoxId: String, greeting: GreetingCandidate) {
        // Only spoken candidates are read again; a fetch failure keeps the listed model.
        val candidate = when (greeting) {
            is RemoteGreetingCandidate.GreetingTts -> greeting.copy(greeting = withTtsDetails(accountId, greeting.greeting))
            is RemoteGreetingCandidate.GreetingDraftTts -> greeting.copy(greeting = withTtsDetails(accountId, greeting.greeting))
            else -> greeting
        }
        // The remembered text and voice prefill the editor through getTtsText and getTtsVoice.
        when (candidate) {
            is RemoteGreetingCandidate.GreetingTts -> rememberTts(candidate.greeting)
            is RemoteGreetingCandidate.GreetingDraftTts -> rememberTts(candidate.greeting)
            else -> Unit
        }
        // Set after the fetch, so collectors only see the filled-in model.
        _chosenGreetingFlow.value = candidate
    }

    override suspend fun assignCandidate(
        accountId: String,
        vmBoxId: String,
        greeting: GreetingCandidate
    ): Result<Boolean> {
        // Remote candidates give their own id; a local file is uploaded first and the new
        // document's id is used; None and the dummy candidates fail.
        val greetingId: String? = when (greeting) {
            is RemoteGreetingCandidate.Default -> null
            is RemoteGreetingCandidate.GreetingUpload -> greeting.greeting.id
            is RemoteGreetingCandidate.GreetingRecording -> greeting.greeting.id
            is RemoteGreetingCandidate.GreetingTts -> greeting.greeting.id
            is RemoteGreetingCandidate.GreetingDraftTts -> greeting.greeting.id
            is LocalGreetingCandidate -> when (val uploaded = upload(accountId, greeting.file)) {
                is Result.Failure -> return Result.Failure(uploaded.error)
                is Result.Success -> uploaded.data?.id
            }
            else -> return Result.Failure(Error.IncorrectDataError)
        }
        // Default is the only candidate allowed a null id, which clears the box's greeting; an
        // upload that returns no id also fails here.
        if (greeting !is RemoteGreetingCandidate.Default && greetingId.isNullOrEmpty()) {
            return Result.Failure(Error.IncorrectDataError)
        }
        val result = repository.assignGreeting(accountId, vmBoxId, greetingId)
        if (result is Result.Success) {
            // The reload's own result is not checked; the chosen candidate then follows whatever
            // the current greeting holds. Example: assigning a draft turns it into a GreetingTts
            // in both flows.
            loadCurrentGreeting(accountId, vmBoxId)
            _chosenGreetingFlow.value = _currentGreetingFlow.value.toCandidate()
            _updateGreetingsFlow.emit(true)
        }
        return result
    }

    override suspend fun loadCurrentGreeting(accountId: String, vmBoxId: String): Result<Unit> {
        // A failure leaves the current greeting as it was.
        val assigned = when (val result = repository.getAssignedGreetingId(accountId, vmBoxId)) {
            is Result.Failure -> return Result.Failure(result.error)
            is Result.Success -> result.data
        }
        // No assigned id means the box plays the default.
        if (assigned == null) {
            _currentGreetingFlow.value = GreetingState.Default
            return Result.Success(Unit)
        }
        return when (val greeting = repository.getGreeting(accountId, assigned)) {
            is Result.Failure -> Result.Failure(greeting.error)
            is Result.Success -> {
                val model = greeting.data ?: return Result.Failure(Error.IncorrectDataError)
                _currentGreetingFlow.value = model.toGreetingState()
                // The assigned spoken greeting's text and voice become the editor's defaults.
                if (model.type == GreetingDomainModel.GreetingType.TTS) rememberTts(model)
                Result.Success(Unit)
            }
        }
    }

    /**
     * The new greeting becomes the chosen one, as a draft until it is assigned.
     */
    override suspend fun createTts(
        accountId: String,
        vmBoxId: String,
        text: String,
        voice: TtsVoice
    ): Result<GreetingDomainModel> {
        // Stored before the request, so a failed call still keeps what the user entered.
        ttsText = text
        ttsVoice = voice
        // The owner comes from the signed-in account and is null without one.
        val result = repository.createTts(accountId, currentOwnerId(), text, voice)
        // Not announced as an update of the greetings: that would put the assigned greeting back
        // in place of the draft, which waits to be assigned.
        if (result is Result.Success) {
            // A success with no model leaves the chosen candidate unchanged.
            result.data?.let { _chosenGreetingFlow.value = RemoteGreetingCandidate.GreetingDraftTts(it) }
        }
        return result
    }

    override suspend fun updateTts(
        accountId: String,
        id: String,
        text: String,
        voice: TtsVoice
    ): Result<GreetingDomainModel> {
        ttsText = text
        ttsVoice = voice
        // Whatever the server returns replaces the old model in the state flows, matched by id.
        val result = repository.updateTts(accountId, id, text, voice)
        if (result is Result.Success) {
            result.data?.let { updated ->
                val current = _currentGreetingFlow.value
                // Only a state holding the same id is replaced; other greetings stay as they are.
                if (current is GreetingState.GreetingTts && current.greeting.id == updated.id) {
                    _currentGreetingFlow.value = GreetingState.GreetingTts(updated)
                }
                val chosen = _chosenGreetingFlow.value
                if (chosen is RemoteGreetingCandidate.GreetingDraftTts && chosen.greeting.id == updated.id) {
                    // A draft waits to be assigned, so the greetings are not announced as updated.
                    _chosenGreetingFlow.value = chosen.copy(greeting = updated)
                    return result
                }
                if (chosen is RemoteGreetingCandidate.GreetingTts && chosen.greeting.id == updated.id) {
                    _chosenGreetingFlow.value = chosen.copy(greeting = updated)
                }
            }
            // Emitted for every other success, including one with no model or no matching state.
            _updateGreetingsFlow.emit(true)
        }
        return result
    }

    override suspend fun uploadFile(accountId: String?, file: File): Result<GreetingDomainModel> {
        // A missing or empty account id fails as a logout without calling the server.
        if (accountId.isNullOrEmpty()) return Result.Failure(Error.LogoutError)
        return upload(accountId, file)
    }

    private suspend fun upload(accountId: String, file: File): Result<GreetingDomainModel> {
        // File equality compares paths, so only the fixed recording file counts as a recording; a
        // file copied from a picked uri is an upload.
        val type = if (file == repository.getRecordingFile()) {
            GreetingDomainModel.GreetingType.RECORDING
        } else {
            GreetingDomainModel.GreetingType.UPLOAD
        }
        val result = repository.uploadGreeting(accountId, currentOwnerId(), file, type)
        if (result is Result.Success) {
            // Announced so listeners can reload the list, which now holds the new greeting.
            _updateGreetingsFlow.emit(true)
        }
        return result
    }

    /**
     * Removing the assigned greeting restores the default one first. A local file is only deleted
     * from the device.
     */
    override suspend fun removeGreeting(
        accountId: String,
        vmBoxId: String,
        candidate: GreetingCandidate
    ): Result<Boolean> {
        // Default, None and the dummy candidates have nothing to delete and fail.
        val greeting = when (candidate) {
            is RemoteGreetingCandidate.GreetingUpload -> candidate.greeting
            is RemoteGreetingCandidate.GreetingRecording -> candidate.greeting
            is RemoteGreetingCandidate.GreetingTts -> candidate.greeting
            is RemoteGreetingCandidate.GreetingDraftTts -> candidate.greeting
            is LocalGreetingCandidate -> {
                // A failed delete still returns Success, carrying false.
                val deleted = candidate.file.delete()
                // Candidates compare by value, so a copy holding the same file also matches.
                if (_chosenGreetingFlow.value == candidate) {
                    _chosenGreetingFlow.value = _currentGreetingFlow.value.toCandidate()
                }
                return Result.Success(deleted)
            }
            else -> return Result.Failure(Error.IncorrectDataError)
        }
        val greetingId = greeting.id ?: return Result.Failure(Error.IncorrectDataError)
        // A draft is never the current greeting, so deleting one skips the reset.
        val current = _currentGreetingFlow.value.toCandidate()
        val isAssigned = when (current) {
            is RemoteGreetingCandidate.GreetingUpload -> current.greeting.id == greetingId
            is RemoteGreetingCandidate.GreetingRecording -> current.greeting.id == greetingId
            is RemoteGreetingCandidate.GreetingTts -> current.greeting.id == greetingId
            else -> false
        }
        if (isAssigned) {
            // If clearing the box fails, the method returns before deleting, so the media is not
            // removed while the box still names it.
            val reset = repository.assignGreeting(accountId, vmBoxId, null)
            if (reset is Result.Failure) return reset
            // Set directly without asking the server again.
            _currentGreetingFlow.value = GreetingState.Default
        }
        val result = repository.deleteGreeting(accountId, greetingId)
        if (result is Result.Success) {
            // Dropped from the cached list so later page results no longer include it.
            loadedGreetings = loadedGreetings.filter { it.id != greetingId }
            if (_chosenGreetingFlow.value == candidate) {
                _chosenGreetingFlow.value = _currentGreetingFlow.value.toCandidate()
            }
            _updateGreetingsFlow.emit(true)
        }
        return result
    }

    override suspend fun downloadMediaFile(accountId: String, mediaId: String): Result<File> =
        repository.downloadGreeting(accountId, mediaId)

    override fun getRecordingFile(): File = repository.getRecordingFile()

    override fun retrieveGreetingFromUri(uriString: String): Result<File> = repository.copyFromUri(uriString)

    /**
     * An empty id gives null without asking the repository.
     */
    override fun getGreetingUrl(accountId: String, greetingId: String): String? =
        greetingId.takeIf { it.isNotEmpty() }?.let { repository.getGreetingUrl(accountId, it) }

    override fun getTtsVoice(): TtsVoice = ttsVoice

    override fun getTtsText(): String = ttsText

    override fun onCleared() {
        // The spoken text and voice are kept.
        _currentGreetingFlow.value = GreetingState.NotInitialised
        _chosenGreetingFlow.value = GreetingCandidate.None
        loadedGreetings = emptyList()
        nextStartKey = null
        hasMore = true
    }

    private suspend fun withTtsDetails(accountId: String, greeting: GreetingDomainModel): GreetingDomainModel {
        // A greeting that already has text, or has no id to fetch with, is returned as is.
        if (greeting.text != null || greeting.id.isNullOrEmpty()) return greeting
        return when (val result = repository.getGreeting(accountId, greeting.id)) {
            is Result.Success -> result.data ?: greeting
            is Result.Failure -> greeting
        }
    }

    private fun rememberTts(greeting: GreetingDomainModel) {
        // A null field keeps the earlier value, so a greeting without a voice does not clear the
        // stored one.
        greeting.text?.let { ttsText = it }
        greeting.voice?.let { ttsVoice = it }
    }

    /**
     * Looked up on every call from ServiceManager under "account", so it follows the account
     * signed in at that moment.
     */
    private fun currentOwnerId(): String? =
        (ServiceManager.getInstance().getManager("account") as IAccountManager).currentAccount?.ownerId
}
