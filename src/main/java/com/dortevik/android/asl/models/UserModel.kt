/*
 * Represents one user row stored in SQLite. The model gives the storage layer its table, namespace
 * and converter, and getId exposes dbId. Models built without a row id carry INVALID_DB_ID.
 */
package com.dortevik.android.asl.models

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.converters.UsersConverter

data class UserModel(val dbId: Int, val accountNumber : String, val userId : String, val firstName : String, val lastName : String, val username : String, val presenceId : String, val photo : Boolean, val revision : String, val doNotDisturb : Boolean) : ModelInterface {
    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB
    override fun getId(): Int = dbId
    override fun getDbTable(): String = "users_table"
    override fun getNamespace(): String = "kazoo_users"
    override fun getDbModelConverter(): IDbModelConverter? = UsersConverter()

    /**
     * Builds a model with dbId set to INVALID_DB_ID, for users that have no row id.
     */
    constructor( accountNumber : String, userId : String, firstName : String, lastName : String, username : String, presenceId : String, photo : Boolean, revision : String, doNotDisturb : Boolean)
            : this(INVALID_DB_ID, accountNumber, userId, firstName, lastName, username, presenceId, photo, revision, doNotDisturb)


    companion object {
        const val INVALID_DB_ID = -1

        // Fills every text field not passed in with an empty string, and sets photo and
        // doNotDisturb to false.
        fun createEmptyModel(accountNumber : String = "", userId : String = ""): UserModel {
            return UserModel(INVALID_DB_ID, accountNumber, userId, "", "", "", "", false, "", false)
        }
    }
}
