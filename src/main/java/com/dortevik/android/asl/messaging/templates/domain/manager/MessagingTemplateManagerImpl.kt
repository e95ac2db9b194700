/*
 * Keeps the account's message templates in a state flow and changes it only after a repository
 * call succeeds. Each of refreshTemplates, createTemplates, updateTemplates and deleteTemplate
 * checks its ids, calls the repository and hands the returned list to publish, which replaces the
 * whole state. A failure leaves the state as it was and passes the error on. checkIfExists reads
 * only the last published list.
 */
package com.dortevik.android.asl.messaging.templates.domain.manager

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateDomainModel
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateState
import com.dortevik.android.asl.messaging.templates.domain.repository.MessagingTemplateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking

class MessagingTemplateManagerImpl(
    private val repository: MessagingTemplateRepository
) : MessagingTemplateManager {

    /**
     * Starts as NotInitialised, so observers can tell a list never loaded from Empty, a loaded
     * list with no templates.
     */
    private val _templates = MutableStateFlow<MessagingTemplateState>(MessagingTemplateState.NotInitialised)

    override val templates: StateFlow<MessagingTemplateState>
        get() = _templates

    override suspend fun refreshTemplates(accountId: String?): Result<Unit> {
        // A null or empty account id returns LogoutError without calling the repository.
        if (accountId.isNullOrEmpty()) return Result.Failure(Error.LogoutError)
        return publish(repository.getTemplates(accountId))
    }

    override fun refreshTemplatesBlocking(accountId: String?): Result<Unit> = runBlocking { refreshTemplates(accountId) }

    override suspend fun createTemplates(accountId: String?, templates: List<MessagingTemplateDomainModel>): Result<Unit> {
        if (accountId.isNullOrEmpty()) return Result.Failure(Error.LogoutError)
        return publish(repository.createTemplates(accountId, templates))
    }

    override suspend fun updateTemplates(accountId: String?, templates: List<MessagingTemplateDomainModel>): Result<Unit> {
        if (accountId.isNullOrEmpty()) return Result.Failure(Error.LogoutError)
        return publish(repository.updateTemplates(accountId, templates))
    }

    override suspend fun deleteTemplate(accountId: String?, templateId: String?): Result<Unit> {
        if (accountId.isNullOrEmpty()) return Result.Failure(Error.LogoutError)
        // Checked after the account id, so a call with both ids missing returns LogoutError.
        if (templateId.isNullOrEmpty()) return Result.Failure(Error.IncorrectDataError)
        return publish(repository.deleteTemplate(accountId, templateId))
    }

    override fun checkIfExists(name: String): Boolean {
        val trimmed = name.trim()
        // Both sides are trimmed and compared ignoring case, so " Hello " matches a stored
        // "hello"; any state other than Templates gives an empty list and false.
        return _templates.value.getTemplatesList().any { it.name.trim().equals(trimmed, ignoreCase = true) }
    }

    override fun onCleared() {
        _templates.value = MessagingTemplateState.NotInitialised
    }

    private fun publish(result: Result<List<MessagingTemplateDomainModel>>): Result<Unit> = when (result) {
        is Result.Success -> {
            // A null list counts as empty, so it publishes Empty rather than Templates.
            val templates = result.data.orEmpty()
            _templates.value = if (templates.isEmpty()) MessagingTemplateState.Empty
            else MessagingTemplateState.Templates(templates)
            Result.Success(Unit)
        }
        is Result.Failure -> Result.Failure(result.error)
    }
}
