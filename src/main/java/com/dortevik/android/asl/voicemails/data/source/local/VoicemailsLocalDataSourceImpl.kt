/*
 * Local source for voicemail boxes and the last selected box id, backed by model storage and
 * preferences. Each manager is looked up from ServiceManager on every access through its getter
 * rather than being held in a field. insertBoxes replaces the stored boxes, and getAllBoxes reads
 * them back filtered by account login and extension.
 */
package com.dortevik.android.asl.voicemails.data.source.local

import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.PreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesDbModel

internal class VoicemailsLocalDataSourceImpl : VoicemailsLocalDataSource {
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val storageManager: ModelStorageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager

    private val preferencesManager: PreferencesManager
        get() = serviceManager.getManager("preference") as PreferencesManager

    override suspend fun getAllBoxes(
        accountLogin: String,
        accountExtension: String
    ): List<VmBoxesDbModel> {
        val filter = mapOf(
            "account_number" to accountLogin,
            "account_extension" to accountExtension
        )
        // The empty model only selects which collection to read, and the filter requires both
        // account fields to match.
        val data = storageManager.getCollectionFiltered(VmBoxesDbModel.createEmptyModel(), filter)
        // The stored data is returned only if every entry is a VmBoxesDbModel
        return if (!data.any { it !is VmBoxesDbModel }) {
            @Suppress("UNCHECKED_CAST")
            data as List<VmBoxesDbModel>
        } else {
            // A single entry of another type makes the whole result empty rather than partial.
            emptyList()
        }
    }

    override suspend fun insertBoxes(boxes: List<VmBoxesDbModel>) {
        // Clearing first makes insertion a replacement rather than a merge, so an empty list
        // leaves no boxes stored.
        storageManager.clearAll(VmBoxesDbModel.createEmptyModel())
        storageManager.insertData(ArrayList<ModelInterface>(boxes))
    }

    override fun getLastSelectedBoxId(): String? {
        // Reads the same key that saveSelectedBoxId writes, giving null when nothing has been
        // saved.
        return preferencesManager.getString("key_vm_office_vmbox_id", null)
    }

    override fun saveSelectedBoxId(boxId: String?) {
        preferencesManager.putString("key_vm_office_vmbox_id", boxId)
    }
}
