package com.dortevik.android.asl.voicemails.data.source.local

import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesDbModel

/**
 * The stored voicemail boxes and the box the user last opened.
 */
interface VoicemailsLocalDataSource {

    suspend fun getAllBoxes(accountLogin: String, accountExtension: String): List<VmBoxesDbModel>

    /**
     * Replaces every stored box with the given ones.
     */
    suspend fun insertBoxes(boxes: List<VmBoxesDbModel>)

    fun getLastSelectedBoxId(): String?

    fun saveSelectedBoxId(boxId: String?)
}
