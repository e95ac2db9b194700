/*
 * Lets the repository reach templates without Retrofit types. Each call answers with the account's
 * templates as the server sends them back.
 */
package com.dortevik.android.asl.messaging.templates.data.apis

import com.dortevik.android.asl.messaging.templates.data.models.CreateMessagingTemplateRequest
import com.dortevik.android.asl.messaging.templates.data.models.MessagingTemplates

/**
 * Server access to message templates; request failures are thrown.
 */
internal interface MessagingTemplateDataSource {
    suspend fun getTemplates(accountId: String): MessagingTemplates
    /**
     * The request carries only names and texts, with no ids.
     */
    suspend fun createTemplates(accountId: String, templates: CreateMessagingTemplateRequest): MessagingTemplates
    suspend fun updateTemplates(accountId: String, templates: MessagingTemplates): MessagingTemplates
    suspend fun deleteTemplate(accountId: String, templateId: String): MessagingTemplates
}
