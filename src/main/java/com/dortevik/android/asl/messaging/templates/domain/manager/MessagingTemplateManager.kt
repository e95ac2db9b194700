package com.dortevik.android.asl.messaging.templates.domain.manager

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateDomainModel
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateState
import kotlinx.coroutines.flow.StateFlow

/**
 * The account's message templates and their editing.
 */
interface MessagingTemplateManager : IManager {

    val templates: StateFlow<MessagingTemplateState>

    suspend fun refreshTemplates(accountId: String?): Result<Unit>

    /**
     * refreshTemplates for Java callers; blocks the calling thread.
     */
    fun refreshTemplatesBlocking(accountId: String?): Result<Unit>

    suspend fun createTemplates(accountId: String?, templates: List<MessagingTemplateDomainModel>): Result<Unit>

    suspend fun updateTemplates(accountId: String?, templates: List<MessagingTemplateDomainModel>): Result<Unit>

    suspend fun deleteTemplate(accountId: String?, templateId: String?): Result<Unit>

    /**
     * Whether a template with this name (ignoring case and surrounding blanks) exists.
     */
    fun checkIfExists(name: String): Boolean
}
