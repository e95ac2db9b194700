/*
 * Row model of the shared favorites table that gives the storage layer its table, its SQLite
 * storage type, its namespace and a new SharedFavoriteConverter on each call.
 */
package com.dortevik.android.asl.favorites.data.shared.db

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

/**
 * Row of shared_favorite_table; numbers are comma-joined.
 */
data class SharedFavoriteDbModel(
    val dbId: Int = INVALID_DB_ID,
    val accountLogin: String,
    val accountExtension: String,
    val name: String,
    val numbers: String
) : ModelInterface {

    override fun getId(): Int = dbId

    override fun getDbTable(): String = SharedFavoriteTable.TABLE_NAME

    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    override fun getDbModelConverter(): IDbModelConverter = SharedFavoriteConverter()

    override fun getNamespace(): String = SHARED_FAVORITES_NAMESPACE

    companion object {
        private const val INVALID_DB_ID = -1
        private const val SHARED_FAVORITES_NAMESPACE = "shared_favorites"

        /**
         * Empty name and numbers make SharedFavoriteConverter select every favorite of the given
         * login and extension; dbId keeps its default of -1.
         */
        fun createEmptyModel(accountLogin: String = "", accountExtension: String = ""): SharedFavoriteDbModel =
            SharedFavoriteDbModel(
                accountLogin = accountLogin,
                accountExtension = accountExtension,
                name = "",
                numbers = ""
            )
    }
}
