/*
 * Holds one scheduled campaign row: its sender and recipient numbers, timestamps, retry delay,
 * status, contacts keyed by string, and optional text and media.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.messaging.MessageMedia

data class CampaignItemDataVO(
    val id: String,
    val localNumber: String,
    val remoteNumber: List<String>,
    val name: String,
    val createdTs: Long,
    val modifiedTs: Long,
    val text: String?,
    val retryAfter: Long,
    val status: String,
    val contactsMap: Map<String, ContactModel>,
    val listMedia: List<MessageMedia>?
)
