@file:JvmName("VoicemailsBoxesExt")

package com.dortevik.android.asl.voicemails.domain

import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel

/**
 * Unheard messages in all the boxes together.
 */
fun List<VmBoxesDomainModel>.getTotalUnreadCount(): Int = sumOf { it.new }
