/*
 * Serves messaging template requests by passing each call straight to a Retrofit-generated API
 * client, with no caching or mapping. The client is built once per instance from the web URL and
 * interceptors that ApiServiceDI supplies.
 */
package com.dortevik.android.asl.messaging.templates.data.apis

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.messaging.templates.data.models.CreateMessagingTemplateRequest
import com.dortevik.android.asl.messaging.templates.data.models.MessagingTemplates

internal class MessagingTemplateDataSourceImpl : MessagingTemplateDataSource {
    private val di = ApiServiceDI()
    /**
     * Built during construction, so ApiServiceDI must be able to supply a URL and interceptors
     * when this class is created. Later changes to those values do not reach this instance.
     */
    private val messagingTemplateApiService: MessagingTemplateApi = WebAPIHelper.getInstance().getRetrofit(di.webUrl, di.interceptors.toTypedArray())
        .create(MessagingTemplateApi::class.java)

    override suspend fun getTemplates(accountId: String): MessagingTemplates {
        return messagingTemplateApiService.getTemplates(accountId)
    }

    override suspend fun createTemplates(
        accountId: String,
        templates: CreateMessagingTemplateRequest
    ): MessagingTemplates {
        return messagingTemplateApiService.createTemplates(accountId, templates)
    }

    override suspend fun updateTemplates(
        accountId: String,
        templates: MessagingTemplates
    ): MessagingTemplates {
        return messagingTemplateApiService.updateTemplates(accountId, templates)
    }

    override suspend fun deleteTemplate(accountId: String, templateId: String): MessagingTemplates {
        return messagingTemplateApiService.deleteTemplate(accountId, templateId)
    }
}
