/*
 * Holds the body that createTemplates sends: a list under "data".
 */
package com.dortevik.android.asl.messaging.templates.data.models

import com.google.gson.annotations.SerializedName

/**
 * New templates, without ids: `{"data":[{"name","text"}]}`.
 */
data class CreateMessagingTemplateRequest(
    @SerializedName("data")
    val templates: List<NewTemplate>
) {
    /**
     * Both fields are non-null, so each new template must have a name and a text.
     */
    data class NewTemplate(
        @SerializedName("name")
        val name: String,
        @SerializedName("text")
        val text: String
    )
}
