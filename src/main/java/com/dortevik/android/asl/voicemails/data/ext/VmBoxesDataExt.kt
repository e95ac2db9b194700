/*
 * Converts voicemail box data from two API response shapes and from stored database rows into
 * VmBoxesDomainModel lists, and converts a transcription into its domain model. The V2 path drops
 * boxes that have no id or owner id and fills other gaps with defaults. The older path maps every
 * entry and marks each one as personal.
 */
package com.dortevik.android.asl.voicemails.data.ext

import com.dortevik.android.asl.voicemails.data.api.models.KazooVoicemailBoxesModelV2
import com.dortevik.android.asl.voicemails.data.api.models.KazooVoicemailsBoxModel
import com.dortevik.android.asl.voicemails.data.api.models.Transcription
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesDbModel
import com.dortevik.android.asl.voicemails.domain.models.VmBoxType
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailTranscriptionDomainModel

/**
 * Converts each box and skips the nulls, so the result can be shorter than data; for example,
 * three boxes where one lacks ownerId give two domain models.
 */
internal fun KazooVoicemailBoxesModelV2.toDomainModel(): List<VmBoxesDomainModel> {
    val list = ArrayList<VmBoxesDomainModel>()
    data.forEach {
        it.toDomainModel()?.let { domainModels ->
            list.add(domainModels)
        }
    }
    return list
}

/**
 * Gives null when id or ownerId is null or empty. Otherwise a missing mailbox or name becomes "",
 * a missing new count becomes 0, and the type is SHARED only when isShared is exactly true, so a
 * null isShared counts as PERSONAL.
 */
private fun KazooVoicemailBoxesModelV2.VoicemailBox.toDomainModel(): VmBoxesDomainModel? {
    return if (id.isNullOrEmpty() || ownerId.isNullOrEmpty()) {
        null
    } else {
        VmBoxesDomainModel(
                id = id,
                vmBoxNumber = mailbox ?: "",
                new = messages?.new ?: 0,
                name = name ?: "",
                type = if (isShared == true) {
                    VmBoxType.SHARED
                } else {
                    VmBoxType.PERSONAL
                },
                ownerId = ownerId
        )
    }
}

internal fun KazooVoicemailsBoxModel.toDomainModel(): List<VmBoxesDomainModel> {
    return data.map(KazooVoicemailsBoxModel.Data::toDomainModel)
}

/**
 * The new count falls back to 0 when folders is null, and the type is always PERSONAL here.
 */
internal fun KazooVoicemailsBoxModel.Data.toDomainModel(): VmBoxesDomainModel {
    return VmBoxesDomainModel(
        id = id,
        vmBoxNumber = mailbox,
        new = if (folders != null) folders.new else 0,
        name = name,
        type = VmBoxType.PERSONAL,
        ownerId = owner_id
    )
}

internal fun List<VmBoxesDbModel>.toDomainModels(): List<VmBoxesDomainModel> {
    return map {
        // Arguments are positional in constructor order, and an empty stored ownerId is turned
        // back into null.
        VmBoxesDomainModel(
            it.vmboxId,
            it.vmBoxNumber,
            it.new,
            it.name,
            it.boxType,
            it.ownerId.ifEmpty { null }
        )
    }
}

internal fun Transcription.toDomainModel(): VoicemailTranscriptionDomainModel {
    return VoicemailTranscriptionDomainModel(text, isSuccessful)
}
