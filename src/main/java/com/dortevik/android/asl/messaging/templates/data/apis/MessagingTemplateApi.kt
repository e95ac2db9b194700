/*
 * Declares suspending Retrofit calls on one account's templates. Each call returns the decoded
 * body directly, and a failed request is thrown as an exception rather than returned.
 */
package com.dortevik.android.asl.messaging.templates.data.apis

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.messaging.templates.data.models.CreateMessagingTemplateRequest
import com.dortevik.android.asl.messaging.templates.data.models.MessagingTemplates
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Message templates of an account. Every call answers with all templates of the account.
 */
internal interface MessagingTemplateApi {

    companion object {
        private const val TEMPLATE_ID = "template_id"
        private const val TEMPLATES = "accounts/{$ACCOUNT_ID}/messaging_templates"
        /**
         * Extends the collection path with the {template_id} placeholder for one template.
         */
        private const val TEMPLATE = "$TEMPLATES/{$TEMPLATE_ID}"
    }

    @GET(TEMPLATES)
    suspend fun getTemplates(@Path(ACCOUNT_ID) accountId: String): MessagingTemplates

    /**
     * A PUT on the collection adds templates, while a POST on the same path (below) changes them.
     */
    @PUT(TEMPLATES)
    suspend fun createTemplates(
        @Path(ACCOUNT_ID) accountId: String,
        @Body templates: CreateMessagingTemplateRequest
    ): MessagingTemplates

    @POST(TEMPLATES)
    suspend fun updateTemplates(
        @Path(ACCOUNT_ID) accountId: String,
        @Body templates: MessagingTemplates
    ): MessagingTemplates

    /**
     * A DELETE on one template's path; accountId and templateId each fill a placeholder.
     */
    @DELETE(TEMPLATE)
    suspend fun deleteTemplate(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(TEMPLATE_ID) templateId: String
    ): MessagingTemplates
}
