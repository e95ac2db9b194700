/*
 * Records which chat channels have a notification on screen by passing channel-id models to the
 * shared ModelStorageManager. The manager is looked up once, when the object is built.
 * Single-channel calls build a model from the id, while the clear-all and presence checks pass an
 * empty model.
 */
package com.dortevik.android.asl.chat.repository

import com.dortevik.android.asl.chat.models.storage.ChatNotificationStorageApiModel
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager

/**
 * Implementation of interactor for storing notifications data
 * [ChatNotificationStorageInteractor].
 *
 * Store IDs of channels that notifications were shown for.
 */
internal class ChatNotificationStorageInteractorImpl : ChatNotificationStorageInteractor {
    private val modelStorageManager: ModelStorageManager

    init {
        // The cast throws while the object is being built if the manager registered under this key
        // is not a ModelStorageManager.
        val storageManager = ServiceManager.getInstance().getManager("model_storage")
        modelStorageManager = storageManager as ModelStorageManager
    }

    /**
     * @see ChatNotificationStorageInteractor.onNotificationShown
     *
     */
    override fun onNotificationShown(chatChannelId: String) {
        val storageModel = ChatNotificationStorageApiModel(chatChannelId)
        modelStorageManager.storeData(storageModel)
    }

    /**
     * @see ChatNotificationStorageInteractor.onNotificationRemoved
     *
     */
    override fun onNotificationRemoved(chatChannelId: String) {
        // Builds the same kind of model as onNotificationShown, from nothing but the channel id,
        // so storing and deleting are keyed the same way.
        val storageModel = ChatNotificationStorageApiModel(chatChannelId)
        modelStorageManager.deleteData(storageModel)
    }

    /**
     * @see ChatNotificationStorageInteractor.onAllNotificationsRemoved
     *
     */
    override fun onAllNotificationsRemoved() {
        // No channel id applies here, so an empty model is handed to the storage manager in place
        // of one built from an id.
        modelStorageManager.deleteAllSpecifiedModels(ChatNotificationStorageApiModel.newEmptyModel())
    }

    /**
     * @see ChatNotificationStorageInteractor.isShownNotificationPresent
     *
     */
    override fun isShownNotificationPresent(): Boolean {
        val shownNotifications = modelStorageManager.getCollection(ChatNotificationStorageApiModel.newEmptyModel())
        // Returns true as soon as one stored entry exists, whatever its channel. It returns false
        // only when the collection is empty.
        return shownNotifications.isNotEmpty()
    }
}
