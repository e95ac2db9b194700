package com.dortevik.android.asl.contacts.domain.personal

/**
 * Used for searching contacts
 */
class SearchOptions(
    /**
     * Search in names
     */
    val searchInNames: Boolean = false,

    /**
     * Search in emails
     */
    val searchInEmails: Boolean = false,

    /**
     * Search in organization
     */
    val searchInOrganization: Boolean = false
)
