/*
 * Records which voicemail boxes have had a notification, using the shared model storage manager
 * that ServiceManager provides once, when the repository is created. Storing and removing build a
 * VoicemailsNotificationDbModel from the box id. removeAll and the presence check pass an empty
 * model only to select the model type.
 */
package com.dortevik.android.asl.voicemails.data.repository

import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.voicemails.data.storage.notification.VoicemailsNotificationDbModel
import com.dortevik.android.asl.voicemails.domain.notification.VoicemailsNotificationRepository

internal class VoicemailsNotificationRepositoryImpl : VoicemailsNotificationRepository {

    private val modelStorageManager: ModelStorageManager =
        ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager

    override fun storeNotification(vmBoxId: String) {
        modelStorageManager.storeData(VoicemailsNotificationDbModel(vmBoxId))
    }

    override fun removeStoredNotification(vmBoxId: String) {
        modelStorageManager.deleteData(VoicemailsNotificationDbModel(vmBoxId))
    }

    override fun removeAll() {
        modelStorageManager.deleteAllSpecifiedModels(VoicemailsNotificationDbModel.newEmptyModel())
    }

    /**
     * Gives true when any notification record exists, for any box, not only one particular box.
     */
    override fun isShownNotificationPresent(): Boolean {
        val data = modelStorageManager.getCollection(VoicemailsNotificationDbModel.newEmptyModel())
        return data.isNotEmpty()
    }
}
