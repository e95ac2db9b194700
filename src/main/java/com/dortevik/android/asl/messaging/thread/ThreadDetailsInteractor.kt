/*
 * Works out who belongs to a messaging thread for the current account and picks a shared-box or
 * personal-box view. It finds the owner's own contact in the local extension list and turns each
 * thread number into a contact. It then reads the current messaging box, and that box decides
 * which ThreadMembers variant is returned.
 */
package com.dortevik.android.asl.messaging.thread

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.data.extension.parser.ExtensionContactParser
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.toContact
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.messaging.thread.models.ThreadMembers
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel

class ThreadDetailsInteractor {

    private fun getServiceManager() = ServiceManager.getInstance()

    private fun getAccountManager(): IAccountManager {
        return getServiceManager().getManager("account") as IAccountManager
    }

    private fun getMessagingSettingsManager(): IMessagingSettingsManager {
        return getServiceManager().getManagerV2("messaging_setting_manager") as IMessagingSettingsManager
    }

    private fun getExtensionManager(): ExtensionManager {
        return getServiceManager().getManager("extension_manager") as ExtensionManager
    }

    /**
     * Keys are numbers, and a null value becomes an unknown contact built from that number.
     */
    fun getThreadMembers(numbersToMap: Map<String, ContactModel?>): ThreadMembers {
        val account = getAccountManager().currentAccount

        // This falls back to an unknown contact with an empty number when there is no account or
        // no messaging DID.
        var contactMe: Contact = account?.messagingDID?.let { Contact.Unknown(it) } ?: Contact.Unknown("")
        // With no account this list is empty, so contactMe stays unknown and no box user can
        // match.
        val extensions = account?.let { it -> getExtensionManager().getExtensionsLocal(it) }.orEmpty()
        // The account owner's own extension replaces the plain messaging number when available
        contactMe = extensions.firstOrNull { it.userId == account?.ownerId }
            ?.let { ExtensionContactParser.parse(it) }
            ?: contactMe

        val participants = ArrayList<Contact>()
        if (numbersToMap.isNotEmpty()) {
            participants.addAll(numbersToMap.map { (number, contact) ->
                contact?.toContact() ?: Contact.Unknown(number)
            }.sortedBy { it.sortKey })
        }

        val messagingBox = getMessagingSettingsManager().getCurrentMessagingBox()
        // The shared view needs all four checks to pass, so a failed result or null data falls
        // through to the personal view.
        return if (messagingBox is Result.Success<MessagingBoxDomainModel>
                && messagingBox.data?.isShared == true
                && account != null
                && messagingBox.data?.users.orEmpty().isNotEmpty()) {
            val users = messagingBox.data?.users.orEmpty()
            val deleted = ArrayList<String>()
            val extensionsContacts = ArrayList<ExtensionsModel.Extension>()
            // Each box user id is sorted into one group: with no local extension it counts as
            // deleted, the owner's id is skipped because it is already you, and any other id
            // becomes an owner extension. For example, users [a, b, c], local extensions for a and
            // c, and owner c give extensions [a] and deleted [b].
            users.forEach {
                val extension = extensions.firstOrNull { e -> e.userId == it }
                if (extension == null) {
                    deleted.add(it)
                } else if (extension.userId != account.ownerId) {
                    extensionsContacts.add(extension)
                }
            }

            ThreadMembers.MembersSharedBox(
                recipients = participants, owners = ThreadMembers.MembersSharedBox.Owners(
                    you = contactMe,
                    extensions = ExtensionContactParser.parse(extensionsContacts),
                    deleted = deleted
                )
            )
        } else {
            // An extension owner gets the messaging DID put first as a direct number, before its
            // own numbers. With no DID, an empty direct number is still added.
            val contact = if (contactMe is Contact.Extension) {
                val me = contactMe.copy(
                    numbers = listOf(
                        ExtensionNumber.DirectNumber(account?.messagingDID.orEmpty())
                    ) + contactMe.numbers
                )
                me
            } else contactMe
            ThreadMembers.MembersPersonalBox(
                you = contact,
                participants = participants
            )
        }
    }
}
