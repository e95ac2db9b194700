/*
 * Keeps two kinds of API credentials: one access token that is encrypted and then stored in the
 * plain preference manager, and an IAM access/refresh token pair stored in the encrypted
 * preference manager. The access token's key is derived from an account login in national-number
 * form, and the decrypted value is cached in memory on first read. saveAccessToken and removeToken
 * update that cache and storage together. The managers are looked up from ServiceManager on every
 * access instead of being held.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.login.iam.interactors.models.IamTokensDomainModel
import com.dortevik.android.asl.managers.interfaces.IEncryptedPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.utils.FormattedNumberWrapper
import com.dortevik.android.asl.utils.SystemUtils

object ApiTokenStore {

    private const val KEY_IAM_ACCESS_TOKEN = "key_iam_access_token"

    private const val KEY_IAM_REFRESH_TOKEN = "key_iam_refresh_token"

    private var accessToken: String? = null

    /**
     * Fills the cache lazily. A null result (nothing stored, or no current account) is not cached,
     * so each later call tries again until a token is found.
     */
    fun getAccessToken(): String? {
        if (accessToken == null) {
            accessToken = prepareAccessToken()
        }
        return accessToken
    }

    private fun prepareAccessToken(): String? {
        val accountManager = accountManager
        val accountModel = accountManager.currentAccount
        var token = preferencesManager.getString("access_token", null)
        // Decryption needs the current account's login. With no account, the stored value is
        // ignored and null is returned.
        if (token != null && accountModel != null) {
            token = SystemUtils.decryptData(token, FormattedNumberWrapper.formatToNationalNumber(accountModel.login))
        } else
            token = null

        return token
    }

    /**
     * Looks only at the stored ciphertext, without the cache or decryption, so it can return true
     * even when no account is available to decrypt it.
     */
    fun isTokenExists(): Boolean {
        val token = preferencesManager.getString("access_token", null)
        return !(token == null || token.isEmpty())
    }

    /**
     * accountSpn must format to the same national number as the login of the account that is
     * current when prepareAccessToken runs, because both derive the key that way.
     */
    fun saveAccessToken(token: String, accountSpn: String) {
        accessToken = token
        preferencesManager.putString(
            "access_token",
            SystemUtils.encryptData(token, FormattedNumberWrapper.formatToNationalNumber(accountSpn))
        )
    }

    fun removeToken() {
        accessToken = null
        preferencesManager.removeKey("access_token")
    }

    fun saveIamTokens(accessToken: String, refreshToken: String) {
        // Both puts sit between startBatchMode and endBatchMode, so the pair is written as one
        // batch.
        getEncryptedPreferencesManager().apply {
            startBatchMode()
            putString(KEY_IAM_ACCESS_TOKEN, accessToken)
            putString(KEY_IAM_REFRESH_TOKEN, refreshToken)
            endBatchMode()
        }
    }

    fun getIamTokens(): IamTokensDomainModel? {
        val accessToken = getEncryptedPreferencesManager()
            .getString(KEY_IAM_ACCESS_TOKEN)
        val refreshToken = getEncryptedPreferencesManager()
            .getString(KEY_IAM_REFRESH_TOKEN)

        // Returns null unless both tokens are stored.
        return if (accessToken != null && refreshToken != null) {
            IamTokensDomainModel(accessToken, refreshToken)
        } else null
    }

    fun removeIamTokens() {
        getEncryptedPreferencesManager().apply {
            startBatchMode()
            removeKey(KEY_IAM_ACCESS_TOKEN)
            removeKey(KEY_IAM_REFRESH_TOKEN)
            endBatchMode()
        }
    }

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val preferencesManager: IPreferenceManager
        get() = serviceManager.getManager("preference") as IPreferenceManager

    private fun getEncryptedPreferencesManager(): IEncryptedPreferencesManager =
        serviceManager.getManager(
            "encrypted_preference"
        ) as IEncryptedPreferencesManager


    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance()
            .getManager("account") as IAccountManager
}
