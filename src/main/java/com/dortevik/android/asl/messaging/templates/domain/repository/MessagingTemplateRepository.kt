/*
 * Suspending server operations on one account's message templates. Ids arrive non-null and, from
 * MessagingTemplateManagerImpl, non-empty. Each method returns a Result whose success carries a
 * list of templates.
 */
package com.dortevik.android.asl.messaging.templates.domain.repository

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateDomainModel

/**
 * Message templates on the server. Each call answers with all templates of the account.
 */
interface MessagingTemplateRepository {
    suspend fun getTemplates(accountId: String): Result<List<MessagingTemplateDomainModel>>
    suspend fun createTemplates(accountId: String, templates: List<MessagingTemplateDomainModel>): Result<List<MessagingTemplateDomainModel>>
    suspend fun updateTemplates(accountId: String, templates: List<MessagingTemplateDomainModel>): Result<List<MessagingTemplateDomainModel>>
    suspend fun deleteTemplate(accountId: String, templateId: String): Result<List<MessagingTemplateDomainModel>>
}
