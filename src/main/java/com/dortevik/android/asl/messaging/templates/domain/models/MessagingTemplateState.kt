/*
 * NotInitialised and Empty carry no list, so getTemplatesList returns an empty list for both;
 * hasTemplates is true only for Templates holding at least one entry.
 */
package com.dortevik.android.asl.messaging.templates.domain.models

/**
 * The account's message templates as last read.
 */
sealed class MessagingTemplateState {
    object NotInitialised : MessagingTemplateState()
    object Empty : MessagingTemplateState()
    data class Templates(val templates: List<MessagingTemplateDomainModel>) : MessagingTemplateState()

    fun hasTemplates(): Boolean = this is Templates && templates.isNotEmpty()

    fun getTemplatesList(): List<MessagingTemplateDomainModel> = (this as? Templates)?.templates ?: emptyList()
}
