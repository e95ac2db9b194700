package com.dortevik.android.asl.managers.interfaces

/**
 * Whether messaging templates are enabled for the account and what the user may do with them.
 */
data class MessagingTemplatesFlags(
    val enabled: Boolean,
    val canEdit: Boolean,
    val canCreate: Boolean,
    val canDelete: Boolean
)
