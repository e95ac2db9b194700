package com.dortevik.android.asl.messaging.templates.data.models

import com.google.gson.annotations.SerializedName

/**
 * The account's message templates: `{"data":[{"id","name","text"}]}`. The same shape is sent to
 * update templates.
 */
data class MessagingTemplates(
    @SerializedName("data")
    val templates: List<Template>?
) {
    data class Template(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("text")
        val text: String?
    )
}
