package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions

class ProjectionOptionsFactory {

    companion object {

        /**
         * The when has no else branch, so every FinderType needs options here, including types
         * whose personal finder is null.
         */
        fun create(type: FinderType): ProjectionOptions {
            return when (type) {
                FinderType.CALL_LOGS,
                FinderType.CALL_LOGS_DETAILS,
                FinderType.VOICEMAILS -> {
                    // Only the extra phone numbers are loaded.
                    ProjectionOptions(
                            includeMainFields = false,
                            includeEmailFields = false,
                            includeExtraPhones = true,
                            includeContactsPhoto = false
                    )
                }
                // This is the only type that loads the contact photo. Email and main fields are
                // also loaded.
                FinderType.INCOMING_CALL -> {
                    ProjectionOptions(
                            includeMainFields = true,
                            includeEmailFields = true,
                            includeExtraPhones = false,
                            includeContactsPhoto = true
                    )
                }
                FinderType.CALL_RECORDINGS,
                FinderType.INCOMING_PUSH,
                FinderType.INCEPTION_NUMBER,
                FinderType.FAXES,
                FinderType.VOICEMAIL_DETAILS,
                FinderType.MESSAGING_BOX,
                FinderType.CALL_PARK,
                FinderType.MESSAGES -> {
                    // Every flag is off, which gives the smallest projection.
                    ProjectionOptions(
                            includeMainFields = false,
                            includeEmailFields = false,
                            includeExtraPhones = false,
                            includeContactsPhoto = false
                    )
                }
                FinderType.CONTACT_DETALS_PERSONAL,
                FinderType.CONTACT_DETAILS_EXTENSION,
                FinderType.CONTACT_DETAILS_SHARED -> {
                    // Detail screens load main, email and extra phone fields, but not the photo.
                    ProjectionOptions(
                            includeMainFields = true,
                            includeEmailFields = true,
                            includeExtraPhones = true,
                            includeContactsPhoto = false
                    )
                }
            }
        }
    }
}
