/*
 * Implements the data source over a model storage manager. The storage manager is looked up
 * through the service manager singleton by key.
 */
package com.dortevik.android.asl.favorites.data.extension

import com.dortevik.android.asl.favorites.data.extension.db.ExtensionFavoriteDbModel
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager

internal class ExtensionFavoritesLocalDataSourceImpl :
    ExtensionFavoritesLocalDataSource {

    /**
     * Both getters resolve again on every access instead of caching a reference at construction.
     */
    private val serviceManager: ServiceManager get() = ServiceManager.getInstance()
    private val storageManager get() = serviceManager.getManager("model_storage") as ModelStorageManager

    override suspend fun getAll(
        accountLogin: String,
        accountExtension: String
    ): List<ExtensionFavoriteDbModel> {
        // Both filters apply together, so only favorites of this login and this extension are
        // read.
        val fieldFilters = mapOf(
            "account_number" to accountLogin,
            "account_extension" to accountExtension
        )

        // If any returned item has another type, the whole result is replaced by an empty list
        // rather than filtered. An empty collection passes the check unchanged.
        return storageManager.getCollectionFiltered(
            ExtensionFavoriteDbModel.createEmptyModel(),
            fieldFilters
        ).run {
            // The stored collection is returned only if every item is an extension favorite
            @Suppress("UNCHECKED_CAST")
            (this.takeIf { it.all { model -> model is ExtensionFavoriteDbModel } } as List<ExtensionFavoriteDbModel>?)
                .orEmpty()
        }
    }

    override suspend fun remove(model: ExtensionFavoriteDbModel) {
        storageManager.deleteData(model)
    }

    override suspend fun remove(models: List<ExtensionFavoriteDbModel>) {
        // A new ArrayList is built from the given list, so the caller's list object is not handed
        // to the storage manager.
        storageManager.deleteModels(ArrayList(models))
    }

    override suspend fun update(models: List<ExtensionFavoriteDbModel>) {
        storageManager.storeData(ArrayList(models))
    }
}
