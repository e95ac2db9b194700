/*
 * Describes one personal favorite row that the storage layer keeps in the SQLite table
 * "favorite_table" under the "favorites" namespace, with row conversion handed to
 * PersonalFavoriteConverter through the ModelInterface contract.
 */
package com.dortevik.android.asl.favorites.data.personal.db

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

data class PersonalFavoriteDbModel(
	val dbId: Int = 0,
	val lookupKey: String,
	val contactId: Long = 0L,
	val name: String? = null,
	val accountLogin: String,
	val extension: String
) : ModelInterface {

	override fun getId(): Int = dbId

	override fun getDbTable(): String = "favorite_table"

	override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

	/**
	 * A new converter instance is created on each call.
	 */
	override fun getDbModelConverter(): IDbModelConverter = PersonalFavoriteConverter()

	override fun getNamespace(): String = "favorites"

	companion object {
		/**
		 * Builds a template instance with dbId -1 and no contact, usable where a model is needed
		 * only to identify the table and converter.
		 */
		fun createEmptyModel(): PersonalFavoriteDbModel {
			return PersonalFavoriteDbModel(
				dbId = -1,
				name = null,
				contactId = 0,
				lookupKey = "",
				accountLogin = "",
				extension = ""
			)
		}
	}
}
