package com.dortevik.android.asl.contacts.domain.personal

/**
 * Fetch additional fields
 */
class ProjectionOptions(
    /**
     * Fetch contacts email addresses
     */
    val withEmails: Boolean = false,

    /**
     * Fetch contacts organizations
     */
    val withOrganizations: Boolean = false,

    /**
     * Fetch contacts labels
     */
    val withLabels: Boolean = false,

    /**
     * Fetch contacts ringtones
     */
    val withRingtones: Boolean = false
)
