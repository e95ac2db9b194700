/*
 * Reduces user presence to the four states the views show. One mapper converts a UserPresence
 * value. The other mappers pick a number or extension from a contact, extension entry or chat
 * user, look its presence up in a UsersPresenceDomainModel and pass the result through that first
 * mapper.
 */
package com.dortevik.mobile.ui.views.userpresence

import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.UserPresence
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel

enum class PresenceStatus {
    EMPTY, OFFLINE, ONLINE, DO_NOT_DISTURB;

    object Mapper {
        fun toPresenceStatus(userPresenceStatus: UserPresence) =
            when (userPresenceStatus) {
                UserPresence.OFFLINE -> PresenceStatus.OFFLINE
                UserPresence.EMPTY -> PresenceStatus.EMPTY
                // AWAY has no state of its own here, so an away user shows as ONLINE.
                UserPresence.ONLINE, UserPresence.AWAY -> PresenceStatus.ONLINE
                UserPresence.DO_NOT_DISTURB -> PresenceStatus.DO_NOT_DISTURB
            }

        fun toPresenceStatus(contactModel: ContactModel, statuses: UsersPresenceDomainModel): PresenceStatus =
            if (contactModel.numbers.isEmpty()) {
                PresenceStatus.EMPTY
            } else {
                // Only the first number counts. The lookup's second argument is true just when
                // that number's type equals 2, so a first number of type 1 is looked up with
                // false.
                contactModel.numbers[0].let { toPresenceStatus(statuses.getStatusByPhone(it.number, it.type == 2)) }
            }

        fun toPresenceStatus(extensionContact: Contact.Extension, statuses: UsersPresenceDomainModel): PresenceStatus =
            if (extensionContact.extension.isEmpty()) {
                PresenceStatus.EMPTY
            } else {
                toPresenceStatus(statuses.getStatusByPhone(extensionContact.extension, true))
            }

        fun toPresenceStatus(extension: ExtensionsModel.Extension, statuses: UsersPresenceDomainModel): PresenceStatus =
            if (extension.number.isEmpty()) {
                PresenceStatus.EMPTY
            } else {
                toPresenceStatus(statuses.getStatusByPhone(extension.number, true))
            }

        fun toPresenceStatus(user: ChatUserDomainModel, statuses: UsersPresenceDomainModel): PresenceStatus =
            if (user.extension.isEmpty()) {
                PresenceStatus.EMPTY
            } else {
                toPresenceStatus(statuses.getStatusByPhone(user.extension, true))
            }
    }
}
