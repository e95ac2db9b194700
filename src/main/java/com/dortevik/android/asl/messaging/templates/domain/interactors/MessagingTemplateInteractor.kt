/*
 * Gives callers one entry point for messaging templates. Each action looks up the current account,
 * then passes its account id to the template manager and returns that manager's Result. Managers
 * are fetched by key from the ServiceManager registry on every access, but the templates and flags
 * streams are read only once, when the interactor is built.
 */
package com.dortevik.android.asl.messaging.templates.domain.interactors

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.managers.interfaces.MessagingTemplatesFlags
import com.dortevik.android.asl.messaging.templates.domain.manager.MessagingTemplateManager
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateDomainModel
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

class MessagingTemplateInteractor {
    /**
     * Evaluated at construction, so the template and feature managers must already be registered
     * by then, or the cast fails.
     */
    val templates: Flow<MessagingTemplateState> =
        messagingTemplateManager.templates
    val messagingTemplatesFlags: StateFlow<MessagingTemplatesFlags> =
        featureManagerObserver.getMessagingTemplatesFlags()


    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val messagingTemplateManager: MessagingTemplateManager
        get() = serviceManager.getManagerV2("messaging_template_manager") as MessagingTemplateManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    suspend fun refreshTemplates(): Result<Unit> {

        // With no signed-in account, this returns LogoutError without calling the manager.
        // createOrUpdateTemplates and deleteTemplate behave the same way.
        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)

        return messagingTemplateManager.refreshTemplates(account.accountId)

    }

    suspend fun createOrUpdateTemplates(
        template: MessagingTemplateDomainModel
    ): Result<Unit> {

        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)

        // A blank id, such as "" or "  ", marks a new template. Only new templates have their name
        // trimmed; updates are sent unchanged.
        return if (template.id.isBlank()) {
            messagingTemplateManager.createTemplates(
                account.accountId,
                listOf(template.copy(name = template.name.trim()))
            )
        } else {
            messagingTemplateManager.updateTemplates(account.accountId, listOf(template))
        }
    }

    suspend fun deleteTemplate(
        templateId: String?
    ): Result<Unit> {

        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)

        // A null templateId is passed on unchanged for the manager to handle.
        return messagingTemplateManager.deleteTemplate(account.accountId, templateId)

    }

    /**
     * Needs no account and delegates straight to the manager.
     */
    fun checkIfExists(name: String): Boolean {
        return messagingTemplateManager.checkIfExists(name)
    }

}
