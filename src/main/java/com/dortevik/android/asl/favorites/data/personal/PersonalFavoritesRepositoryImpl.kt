/*
 * Maps between domain-level personal favorites and their database rows, and delegates storage to
 * the local data source. Domain models carry only contact id, lookup key and name. The caller
 * supplies the account and extension on each write, and they are stamped onto every row. Reads
 * filter by the same pair and leave it out of the result, so callers must keep track of which
 * account the favorites belong to.
 */
package com.dortevik.android.asl.favorites.data.personal

import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteDbModel
import com.dortevik.android.asl.favorites.domain.personal.PersonalFavoritesRepository
import com.dortevik.android.asl.favorites.domain.personal.models.PersonalFavoriteDomainModel

class PersonalFavoritesRepositoryImpl(
    private val personalFavoritesLocalDataSource: PersonalFavoritesLocalDataSource
) : PersonalFavoritesRepository {

    override suspend fun getAll(account: String, extension: String): List<PersonalFavoriteDomainModel> {
        return toDomainModel(personalFavoritesLocalDataSource.getAll(account, extension))
    }

    override suspend fun remove(
        extensionFavoriteDomainModel: PersonalFavoriteDomainModel,
        account: String,
        extension: String
    ) {
        personalFavoritesLocalDataSource.remove(
            toDbModel(extensionFavoriteDomainModel, account, extension)
        )
    }

    override suspend fun remove(
        models: List<PersonalFavoriteDomainModel>,
        account: String,
        extension: String
    ) {
        personalFavoritesLocalDataSource.remove(
            toDbModel(models, account, extension)
        )
    }

    override suspend fun update(
        models: List<PersonalFavoriteDomainModel>,
        account: String,
        extension: String
    ) {
        personalFavoritesLocalDataSource.update(
            toDbModel(models, account, extension)
        )
    }

    private fun toDomainModel(dbModels: List<PersonalFavoriteDbModel>): List<PersonalFavoriteDomainModel> {
        return dbModels.map { toDomainModel(it) }
    }

    /**
     * Account login and extension are dropped here, so a domain model alone cannot tell which
     * account it came from; the write methods ask for them again.
     */
    private fun toDomainModel(dbModel: PersonalFavoriteDbModel): PersonalFavoriteDomainModel {
        return PersonalFavoriteDomainModel(
            dbModel.contactId,
            dbModel.lookupKey,
            dbModel.name
        )
    }

    private fun toDbModel(
        domainModels: List<PersonalFavoriteDomainModel>,
        account: String,
        extension: String): List<PersonalFavoriteDbModel> {
        return domainModels.map { toDbModel(it, account, extension) }
    }

    /**
     * The row is rebuilt from the domain fields plus the caller's account and extension; any
     * PersonalFavoriteDbModel field not named here takes its default value.
     */
    private fun toDbModel(
        domainModel: PersonalFavoriteDomainModel,
        account: String,
        extension: String): PersonalFavoriteDbModel {
        return PersonalFavoriteDbModel(
            name = domainModel.name,
            contactId = domainModel.contactId,
            lookupKey = domainModel.lookupKey,
            accountLogin = account,
            extension = extension
        )
    }
}
