/*
 * Reads and writes personal favorites through the shared model storage manager, which is looked up
 * again from the ServiceManager singleton on each access. Reads filter the stored collection by
 * account number and extension. They keep the result only if every item is a
 * PersonalFavoriteDbModel. Deletes and saves copy the input into an ArrayList before handing it to
 * the manager.
 */
package com.dortevik.android.asl.favorites.data.personal

import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteDbModel
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.ModelInterface

class PersonalFavoritesLocalDataSourceImpl : PersonalFavoritesLocalDataSource {

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val storageManager: ModelStorageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager

    override suspend fun getAll(
        accountLogin: String,
        accountExtension: String
    ): List<PersonalFavoriteDbModel> {

        val parametrs = mapOf(
            "account_number" to accountLogin,
            "account_extension" to accountExtension
        )

        val collectionFiltered: List<ModelInterface> =
            storageManager.getCollectionFiltered(PersonalFavoriteDbModel.createEmptyModel(), parametrs)

        // A single foreign item empties the whole result rather than being dropped. An empty
        // collection passes the check and is returned as is.
        return if (collectionFiltered.all { it is PersonalFavoriteDbModel }) {
            collectionFiltered as List<PersonalFavoriteDbModel>
        } else {
            listOf()
        }
    }

    override suspend fun remove(model: PersonalFavoriteDbModel) {
        storageManager.deleteData(model)
    }

    override suspend fun remove(models: List<PersonalFavoriteDbModel>) {
        val list = ArrayList(models)
        storageManager.deleteModels(list)
    }

    override suspend fun update(models: List<PersonalFavoriteDbModel>) {
        val list = ArrayList(models)
        storageManager.storeData(list)
    }
}
