package com.dortevik.android.asl.managers.directnumbers.models

/**
 * Direct phone numbers: those assigned to the user's own extension, and all of the account's.
 */
data class DirectNumbersDomainModel(
    val ownDirectNumbers: List<String>,
    val accountDirectNumbers: List<String>
)
