/*
 * Connects the domain favorites repository to the local data source by converting between domain
 * and database models. Every call carries the account and extension that own the favorites. Reads
 * turn stored rows into domain models that keep only the favorite extension. Writes rebuild
 * database rows tagged with that account and extension. The class holds no state beyond the
 * injected data source.
 */
package com.dortevik.android.asl.favorites.data.extension

import com.dortevik.android.asl.favorites.data.extension.db.ExtensionFavoriteDbModel
import com.dortevik.android.asl.favorites.domain.extension.ExtensionFavoritesRepository
import com.dortevik.android.asl.favorites.domain.extension.models.ExtensionFavoriteDomainModel

internal class ExtensionFavoriteRepositoryImpl(
    private val localDataSource: ExtensionFavoritesLocalDataSource
) : ExtensionFavoritesRepository {

    override suspend fun getAll(
        account: String,
        extension: String
    ): List<ExtensionFavoriteDomainModel> {
        // An empty stored list maps to an empty domain list.
        return localDataSource.getAll(account, extension).toDomainModel()
    }

    /**
     * The database model is rebuilt from the domain model rather than looked up, so only the
     * account, extension and favorite extension are set on it.
     */
    override suspend fun remove(
        extensionFavoriteDomainModel: ExtensionFavoriteDomainModel,
        account: String,
        extension: String
    ) {
        localDataSource.remove(extensionFavoriteDomainModel.toDbModel(account, extension))
    }

    override suspend fun remove(
        models: List<ExtensionFavoriteDomainModel>,
        account: String,
        extension: String
    ) {
        // Each model is converted with the same account and extension before the whole list is
        // passed on in one call.
        localDataSource.remove(models.toDbModel(account, extension))
    }

    override suspend fun update(
        models: List<ExtensionFavoriteDomainModel>,
        account: String,
        extension: String
    ) {
        localDataSource.update(models.toDbModel(account, extension))
    }

    // region Mapping
    @JvmName("toDomainModelExtensionFavoriteDbModel")
    private fun List<ExtensionFavoriteDbModel>.toDomainModel() = map { it.toDomainModel() }

    /**
     * Only favoriteExtension is carried over, so the account, extension and id of the stored row
     * are dropped here.
     */
    private fun ExtensionFavoriteDbModel.toDomainModel() =
        ExtensionFavoriteDomainModel(this.favoriteExtension)

    /**
     * Both list mappers erase to the same JVM signature (a List parameter), so each needs its own
     * JvmName to avoid a clash.
     */
    @JvmName("toDbModelExtensionFavoriteDomainModel")
    private fun List<ExtensionFavoriteDomainModel>.toDbModel(
        account: String,
        extension: String
    ) = map { it.toDbModel(account, extension) }

    // The id is left to its default value
    private fun ExtensionFavoriteDomainModel.toDbModel(
        account: String,
        extension: String
    ) =
        ExtensionFavoriteDbModel(
            account = account,
            extension = extension,
            favoriteExtension = this.favoriteExtension
        )
    // endregion
}
