package com.dortevik.android.asl.pushtoken.api

import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.PushTokenModel

/**
 * Interface that contains API methods for work with push token.
 */
interface PushTokenAPI {
    /**
     * Method for generating push token.
     *
     * @return generated PushTokenModel
     */
    suspend fun generateToken(): PushTokenModel

    /**
     * Method checks if token registration is available.
     *
     * @return true if token registration is available
     */
    fun isTokenRegistrationAvailable(): Boolean

    /**
     * Method that contains logic for registering of push token in server.
     *
     * @param tokenModel generated token model
     * @param account account that triggers token registration
     */
    fun registerPushToken(tokenModel: PushTokenModel, account: AccountModel)

    /**
     * Method that contains logic for unregistering of push token in server.
     *
     * @param tokenModel generated token model
     * @param account account that triggers unregister token registration from server
     */
    fun unregisterPushToken(tokenModel: PushTokenModel, account: AccountModel)

    /**
     * Method that contains logic for registration verification of push token in server.
     */
    fun testTokenRegistration()

    /**
     * Method that returns push token registration state in server.
     *
     * @return true if push token is already registered.
     */
    fun isTokenRegistered(): Boolean

    /**
     * Method that contains logic for push token registration states reset.
     */
    fun resetTokenRegistrationStates()

}
