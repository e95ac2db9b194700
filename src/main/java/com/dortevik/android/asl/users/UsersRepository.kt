/*
 * Fetches users for an account from UserDataSource, converts the valid entries into UserModel and
 * mirrors them into ModelStorageManager, keyed by login. getAllUsers does a full fetch and stores
 * the result for the login. updateUsersByRevisions sends the stored userId-to-revision map with
 * its request, upserts the valid entries it gets back and deletes the keys whose values are null
 * or invalid. An empty reply leaves storage untouched. Both methods map any exception through
 * ExceptionHandler into Result.Failure.
 */
package com.dortevik.android.asl.users

import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.UserModel
import com.dortevik.android.asl.models.webapi.KazooUserWebModel
import com.dortevik.android.asl.users.data.UserDataSource

class UsersRepository(val oomaUrl: String? = null) {

    private val storageManager =
        ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
    private val remoteDataSource = UserDataSource(oomaUrl)

    suspend fun getAllUsers(accountId: String, login: String): Result<List<UserModel>> {
        return try {
            val response = remoteDataSource.getUsersHeroEndpoint(accountId)
            // A null or empty response is treated as a failure, not as an empty success.
            if (response.isNullOrEmpty()) {
                Result.Failure(Error.IncorrectDataError)
            } else {
                // Map keys are discarded; only non-null values that pass isValid are kept.
                val filteredResponse = response.mapNotNull { entry ->
                    val user = entry.value
                    when {
                        user != null && user.isValid() -> {
                            user
                        }
                        else -> null
                    }
                }
                // If every entry is invalid, the call also fails, so nothing is saved.
                if (filteredResponse.isEmpty()) {
                    return Result.Failure(Error.IncorrectDataError)
                }
                // Saving happens before Success is built, so a storage exception here turns the
                // whole call into a Failure.
                toUserModelList(filteredResponse, login).also {
                    saveLocally(it, login)
                }.let {
                    Result.Success(it)
                }
            }
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * accountNumber is stored on each model; null fields become empty strings or false, so a user
     * with doNotDisturb null gets false.
     */
    private fun toUserModelList(
        filteredResponse: List<KazooUserWebModel.Data>,
        accountNumber: String
    ): List<UserModel> {
        return filteredResponse.map { user ->

            with(user) {
                UserModel(
                    accountNumber,
                    id.orEmpty(),
                    firstName.orEmpty(),
                    lastName.orEmpty(),
                    username.orEmpty(),
                    presenceId.orEmpty(),
                    photo == true,
                    revision.orEmpty(),
                    doNotDisturb?.enabled == true
                )
            }
        }
    }

    suspend fun updateUsersByRevisions(
        accountId: String,
        login: String,
    ): Result<List<UserModel>> {
        return try {
            val savedUsers = getLocally(login)
            val savedUsersWithRevisions = getUsersIdsWithRevision(savedUsers)
            val responseHashMap =
                remoteDataSource.getUsersHeroEndpoint(accountId, savedUsersWithRevisions)
            // An empty reply means there is nothing to apply, so the list already read from
            // storage is returned without a second read.
            if (responseHashMap.isEmpty()) {
                Result.Success(savedUsers)
            } else {
                val usersWithoutInfo = mutableListOf<String>()
                val usersToUpdate = mutableListOf<KazooUserWebModel.Data>()

                responseHashMap.forEach { responseItem ->
                    val userKey = responseItem.key
                    val userValue = responseItem.value
                    // For example, a reply of {a: valid, b: null} upserts a and deletes b from
                    // storage.
                    if (userValue != null && userValue.isValid()) {
                        usersToUpdate.add(userValue)
                    } else {
                        usersWithoutInfo.add(userKey)
                    }
                }

                // Deletions run before updates; each step is skipped when its list is empty.
                if (usersWithoutInfo.isNotEmpty()) {
                    deleteUsersLocally(usersWithoutInfo)
                }
                if (usersToUpdate.isNotEmpty()) {
                    updateLocally(toUserModelList(usersToUpdate, login))
                }

                // Storage is read again so the result reflects both the deletions and the updates.
                Result.Success(getLocally(login))
            }
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * If two users share a userId, the revision of the later one in the list is kept.
     */
    private fun getUsersIdsWithRevision(users: List<UserModel>): Map<String, String> {
        return buildMap {
            users.forEach { user ->
                put(user.userId, user.revision)
            }
        }
    }

    /**
     * Filters stored models on account_number equal to login, the same value toUserModelList
     * writes; each result is cast to UserModel.
     */
    fun getLocally(login: String): List<UserModel> {
        return buildMap {
            put("account_number", login)
        }.let { map ->
            storageManager.getCollectionFiltered(
                UserModel.createEmptyModel(),
                map
            ).map { model -> model as UserModel }
        }
    }

    /**
     * An empty list is ignored, so updateDataForLogin is never called with no users.
     */
    private fun saveLocally(users: List<UserModel>, login: String) {
        if (users.isNotEmpty()) {
            storageManager.updateDataForLogin(login, ArrayList(users))
        }
    }

    private fun updateLocally(users: List<UserModel>) {
        if (users.isNotEmpty()) {
            storageManager.storeData(ArrayList(users))
        }
    }

    /**
     * Each id becomes an otherwise empty UserModel that carries only that userId, and the whole
     * list is passed to deleteModels in one call.
     */
    private fun deleteUsersLocally(users: List<String>) {
        storageManager.deleteModels(ArrayList(users.map {
            UserModel.createEmptyModel(userId = it)
        }))
    }
}
