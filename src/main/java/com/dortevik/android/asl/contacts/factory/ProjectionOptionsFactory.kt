/*
 * Maps each FinderType to a ProjectionOptions that switches four extras for personal contacts on
 * or off: organizations, emails, number labels and ringtones. PersonalContactsFinderFactory passes
 * the result into the finder it builds, so these flags decide what that finder loads.
 */
package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions

class ProjectionOptionsFactory {

    companion object {

        fun create(type: FinderType): ProjectionOptions {
            // Every FinderType is listed and there is no else branch, so the compiler rejects a
            // new type until it is given options here.
            return when (type) {
                FinderType.CALL_LOGS,
                FinderType.CALL_LOGS_DETAILS,
                FinderType.VOICEMAILS -> {
                    // Only the number labels are loaded.
                    ProjectionOptions(
                            withOrganizations = false,
                            withEmails = false,
                            withLabels = true,
                            withRingtones = false
                    )
                }
                // This is the only type that loads the contact ringtone. Emails and organizations
                // are also loaded.
                FinderType.INCOMING_CALL -> {
                    // INCOMING_CALL is the one combination with number labels off and the other
                    // three extras on.
                    ProjectionOptions(
                            withOrganizations = true,
                            withEmails = true,
                            withLabels = false,
                            withRingtones = true
                    )
                }
                // These types switch all four flags off.
                FinderType.CALL_RECORDINGS,
                FinderType.INCOMING_PUSH,
                FinderType.INCEPTION_NUMBER,
                FinderType.FAXES,
                FinderType.VOICEMAIL_DETAILS,
                FinderType.MESSAGING_BOX,
                FinderType.CALL_PARK,
                FinderType.MESSAGES -> {
                    ProjectionOptions(
                            withOrganizations = false,
                            withEmails = false,
                            withLabels = false,
                            withRingtones = false
                    )
                }
                // The extension and shared detail types also get options here, although
                // PersonalContactsFinderFactory builds no personal finder for them.
                FinderType.CONTACT_DETALS_PERSONAL,
                FinderType.CONTACT_DETAILS_EXTENSION,
                FinderType.CONTACT_DETAILS_SHARED -> {
                    // Detail screens load organizations, emails and number labels, but not the ringtone.
                    ProjectionOptions(
                            withOrganizations = true,
                            withEmails = true,
                            withLabels = true,
                            withRingtones = false
                    )
                }
            }
        }
    }
}
