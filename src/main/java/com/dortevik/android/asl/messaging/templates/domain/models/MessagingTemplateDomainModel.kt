package com.dortevik.android.asl.messaging.templates.domain.models

/**
 * A message template. A blank id marks one not saved yet.
 */
data class MessagingTemplateDomainModel(
    val id: String = "",
    val name: String,
    val text: String
)
