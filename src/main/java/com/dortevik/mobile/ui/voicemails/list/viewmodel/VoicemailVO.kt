package com.dortevik.mobile.ui.voicemails.list.viewmodel

import androidx.annotation.DrawableRes

/**
 * One voicemail row: the caller's name (or number when unknown), the number, when the message was
 * left and how long it is (ms), and whether it is still unheard.
 */
data class VoicemailVO(
    val id: String,
    val name: String,
    val number: String,
    val date: Long,
    val duration: Long,
    val isNew: Boolean,
    @DrawableRes val iconId: Int
)

/**
 * Whether any of the voicemails is unheard; false for an empty list.
 */
fun List<VoicemailVO>.isAnyNew(): Boolean = any { it.isNew }
