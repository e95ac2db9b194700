/*
 * Serves shared favorite rows from the model storage manager that the service manager registers
 * under "model_storage". Reads are filtered by account and extension. Writes and deletes are
 * passed straight through.
 */
package com.dortevik.android.asl.favorites.data.shared

import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteDbModel
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager

class SharedFavoritesLocalDataSourceImpl() : SharedFavoritesLocalDataSource {

	/**
	 * Both getters run on every access, so the singleton and the manager lookup are resolved again
	 * for each call rather than cached.
	 */
	private val serviceManager: ServiceManager
		get() = ServiceManager.getInstance()

	private val storageManager: ModelStorageManager
		get() = serviceManager.getManager("model_storage") as ModelStorageManager

	override suspend fun getAll(accountLogin: String, accountExtension: String): List<SharedFavoriteDbModel> {
		// Keys are storage column names, and both must match for a row to be returned.
		val filter = mapOf("account_number" to accountLogin, "account_extension" to accountExtension)
		val foundElements = storageManager
			.getCollectionFiltered(SharedFavoriteDbModel.createEmptyModel(), filter)
		// All or nothing: one element of another type makes the whole result an empty list, and an
		// empty result passes all() and maps to an empty list.
		return if (foundElements.all { it is SharedFavoriteDbModel }) {
			foundElements.map { it as SharedFavoriteDbModel }
		} else {
			listOf()
		}
	}

	override suspend fun remove(model: SharedFavoriteDbModel) {
		storageManager.deleteData(model)
	}

	override suspend fun remove(models: List<SharedFavoriteDbModel>) {
		// The list is copied into a new ArrayList before being handed to the storage manager.
		storageManager.deleteModels(ArrayList(models))
	}

	override suspend fun update(models: List<SharedFavoriteDbModel>) {
		storageManager.storeData(ArrayList(models))
	}
}
