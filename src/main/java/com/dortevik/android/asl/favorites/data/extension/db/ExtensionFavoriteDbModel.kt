/*
 * Describes one favorite-extension row kept in the SQLite table extension_favorite_table, holding
 * an account, an extension and the favorite extension. It implements ModelInterface so the shared
 * storage layer can ask it for its id, namespace, storage type, table name and converter. A new
 * ExtensionFavoriteConverter is created on each call.
 */
package com.dortevik.android.asl.favorites.data.extension.db

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

data class ExtensionFavoriteDbModel(
    val dbId: Int = INVALID_DB_ID,
    val account: String,
    val extension: String,
    val favoriteExtension: String
) : ModelInterface {
    override fun getId(): Int = dbId
    override fun getNamespace(): String = EXTENSION_FAVORITE_NAMESPACE
    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    override fun getDbModelConverter(): IDbModelConverter {
        return ExtensionFavoriteConverter()
    }

    override fun getDbTable(): String {
        return "extension_favorite_table"
    }
    companion object{
        /**
         * Produces a model with empty strings by default and dbId -1, for callers that need the
         * type's table and converter rather than real data.
         */
        fun createEmptyModel(login: String = "",
                             extension: String = "",
                             favoriteExt: String = ""
        ) =  ExtensionFavoriteDbModel(account = login,
                              extension = extension,
                              favoriteExtension = favoriteExt
        )

        /**
         * getId returns -1 for any model built without an explicit dbId.
         */
        private const val INVALID_DB_ID = -1
        private const val EXTENSION_FAVORITE_NAMESPACE = "ExtensionFavoriteDbModel"
    }
}
