/*
 * Picks which personal contacts finder, if any, serves each FinderType. The first group of types
 * gets a finder over all contacts, the second a finder by phone number, and the rest get none.
 * Either finder takes its projection from ProjectionOptionsFactory for the same type.
 */
package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.contacts.finders.personal.PersonalContactsFinder
import com.dortevik.android.asl.contacts.finders.personal.impl.PersonalContactsFinderAll
import com.dortevik.android.asl.contacts.finders.personal.impl.PersonalContactsFinderByNumber

/**
 * [PersonalContactsFinder] factory.<br>
 *
 * @see [FinderType] for finder type.  (requested)
 * @see [PersonalContactsFinderAll] implementation class for all contacts query.
 * @see [PersonalContactsFinderByNumber] implementation class for by phone number contacts query.
 */
internal class PersonalContactsFinderFactory {

    companion object {
        fun create(type: FinderType): PersonalContactsFinder? {
            // With no else branch, a new FinderType value must be placed in one of these branches
            // before this compiles.
            return when (type) {
                FinderType.CALL_LOGS,
                FinderType.CALL_RECORDINGS,
                FinderType.VOICEMAILS,
                FinderType.FAXES,
                FinderType.CALL_PARK -> {
                    // For example, CALL_LOGS yields a finder over all contacts whose projection
                    // loads only number labels.
                    PersonalContactsFinderAll(
                            projectionOptions = ProjectionOptionsFactory.create(type)
                    )
                }
                FinderType.MESSAGES,
                FinderType.INCOMING_CALL,
                FinderType.CALL_LOGS_DETAILS,
                FinderType.INCOMING_PUSH,
                FinderType.VOICEMAIL_DETAILS,
                FinderType.CONTACT_DETALS_PERSONAL -> {
                    // For example, INCOMING_CALL yields a by-number finder whose projection loads
                    // organizations, emails and the ringtone.
                    PersonalContactsFinderByNumber(
                            projectionOptions = ProjectionOptionsFactory.create(type)
                    )
                }
                // Null means no personal contacts are searched, and ContactsFinderImpl then holds
                // a null personal finder.
                FinderType.INCEPTION_NUMBER,
                FinderType.MESSAGING_BOX,
                FinderType.CONTACT_DETAILS_EXTENSION,
                FinderType.CONTACT_DETAILS_SHARED -> null
            }
        }
    }
}
