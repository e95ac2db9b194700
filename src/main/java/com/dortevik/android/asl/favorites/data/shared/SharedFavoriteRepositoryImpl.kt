/*
 * Adapts shared favorites between the domain form, where numbers are a list, and the stored form,
 * where numbers are a single comma-joined string tied to an account login and extension. Reads
 * come from the local data source and are split back into lists. Removes and updates are converted
 * to rows stamped with the caller's account and extension. Outgoing numbers are first reformatted
 * to national format.
 */
package com.dortevik.android.asl.favorites.data.shared

import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteDbModel
import com.dortevik.android.asl.favorites.domain.shared.SharedFavoritesRepository
import com.dortevik.android.asl.favorites.domain.shared.models.SharedFavoriteDomainModel
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter

class SharedFavoriteRepositoryImpl(
	private val localDataSource: SharedFavoritesLocalDataSource
) : SharedFavoritesRepository {

	override suspend fun getAll(account: String, extension: String): List<SharedFavoriteDomainModel> {
		return localDataSource.getAll(account, extension).toDomainModel()
	}

	override suspend fun remove(
		sharedFavoriteDomainModel: SharedFavoriteDomainModel, account: String, extension: String
	) {
		localDataSource.remove(sharedFavoriteDomainModel.toDbModel(account, extension))
	}

	override suspend fun remove(models: List<SharedFavoriteDomainModel>, account: String, extension: String) {
		localDataSource.remove(models.toDbModel(account, extension))
	}

	override suspend fun update(models: List<SharedFavoriteDomainModel>, account: String, extension: String) {
		localDataSource.update(models.toDbModel(account, extension))
	}

	private fun List<SharedFavoriteDbModel>.toDomainModel(): List<SharedFavoriteDomainModel> = map { it.toDomainModel() }

	/**
	 * The stored comma-joined string is split into a list by the String overload of
	 * prepareNumbers.
	 */
	private fun SharedFavoriteDbModel.toDomainModel(): SharedFavoriteDomainModel = SharedFavoriteDomainModel(
		name = name,
		numbers = numbers.prepareNumbers()
	)

	private fun List<SharedFavoriteDomainModel>.toDbModel(
		account: String,
		extension: String
	): List<SharedFavoriteDbModel> = map { it.toDbModel(account, extension) }

	/**
	 * Account and extension are not part of the domain model, so the caller must pass the ones the
	 * row belongs to.
	 */
	private fun SharedFavoriteDomainModel.toDbModel(
		account: String,
		extension: String
	): SharedFavoriteDbModel = SharedFavoriteDbModel(
		accountLogin = account,
		accountExtension = extension,
		name = name,
		numbers = numbers.prepareNumbers()
	)

	/**
	 * Each number is put into national format, then all are joined with commas and no spaces.
	 */
	private fun List<String>.prepareNumbers(): String = this
		.format()
		.joinToString(",")

	private fun List<String>.format(): List<String> = this
		.map {
			PhoneNumberFormatter.getNumberInFormat(
				it,
				AbsPhoneNumberFormatter.NumberFormat.NATIONAL
			)
		}

	/**
	 * Trims the whole string, splits on commas and drops blank pieces, so " 123,,456 " gives
	 * ["123", "456"] and an empty or blank string gives an empty list.
	 */
	private fun String.prepareNumbers(): List<String> = this.trim()
		.splitToSequence(",")
		.filter { it.isNotBlank() }
		.toList()
}
