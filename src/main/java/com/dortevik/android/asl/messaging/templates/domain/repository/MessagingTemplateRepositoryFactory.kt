/*
 * Builds the repository as MessagingTemplateRepositoryImpl over a new
 * MessagingTemplateDataSourceImpl; each create call makes a fresh pair.
 */
package com.dortevik.android.asl.messaging.templates.domain.repository

import com.dortevik.android.asl.messaging.templates.data.apis.MessagingTemplateDataSourceImpl
import com.dortevik.android.asl.messaging.templates.data.repository.MessagingTemplateRepositoryImpl

class MessagingTemplateRepositoryFactory {
    fun create(): MessagingTemplateRepository = MessagingTemplateRepositoryImpl(MessagingTemplateDataSourceImpl())
}
