/*
 * Turns domain templates into request models and runs each data source call on the IO dispatcher.
 * It then converts the templates list in the answer back to domain models. Every call goes through
 * request, so any exception from a call ends as a Result.Failure made by ExceptionHandler instead
 * of reaching the caller.
 */
package com.dortevik.android.asl.messaging.templates.data.repository

import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.templates.data.apis.MessagingTemplateDataSource
import com.dortevik.android.asl.messaging.templates.data.models.CreateMessagingTemplateRequest
import com.dortevik.android.asl.messaging.templates.data.models.MessagingTemplates
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateDomainModel
import com.dortevik.android.asl.messaging.templates.domain.repository.MessagingTemplateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MessagingTemplateRepositoryImpl(
    private val dataSource: MessagingTemplateDataSource
) : MessagingTemplateRepository {

    override suspend fun getTemplates(accountId: String): Result<List<MessagingTemplateDomainModel>> =
        request { dataSource.getTemplates(accountId) }

    override suspend fun createTemplates(
        accountId: String,
        templates: List<MessagingTemplateDomainModel>
    ): Result<List<MessagingTemplateDomainModel>> = request {
        // Domain ids are dropped here, since the create body has only a name and a text.
        dataSource.createTemplates(
            accountId,
            CreateMessagingTemplateRequest(templates.map { CreateMessagingTemplateRequest.NewTemplate(it.name, it.text) })
        )
    }

    override suspend fun updateTemplates(
        accountId: String,
        templates: List<MessagingTemplateDomainModel>
    ): Result<List<MessagingTemplateDomainModel>> = request {
        // The whole given list is sent, with ids, names and texts.
        dataSource.updateTemplates(
            accountId,
            MessagingTemplates(templates.map { MessagingTemplates.Template(it.id, it.name, it.text) })
        )
    }

    override suspend fun deleteTemplate(accountId: String, templateId: String): Result<List<MessagingTemplateDomainModel>> =
        request { dataSource.deleteTemplate(accountId, templateId) }

    /**
     * Both the server call and the mapping to domain models run on Dispatchers.IO.
     */
    private suspend fun request(block: suspend () -> MessagingTemplates): Result<List<MessagingTemplateDomainModel>> =
        withContext(Dispatchers.IO) {
            try {
                Result.Success(block().toDomainModels())
            } catch (e: Exception) {
                Result.Failure(ExceptionHandler.handle(e))
            }
        }

    /**
     * Templates without an id or a name are skipped.
     */
    private fun MessagingTemplates.toDomainModels(): List<MessagingTemplateDomainModel> =
        templates.orEmpty().mapNotNull { template ->
            val id = template.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // A blank name, such as "  ", skips the template just as a missing or blank id does.
            val name = template.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // A missing text becomes ""; for example, {id "7", name "Hi", text null} gives a model
            // with text "".
            MessagingTemplateDomainModel(id = id, name = name, text = template.text.orEmpty())
        }
}
