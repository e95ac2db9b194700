/*
 * Wraps the remote verification calls and the per-account verification state kept in preferences.
 * requestVerificationCode and verifyCode call VerificationRemoteDataSourceImpl and turn any thrown
 * exception into a Result.Failure via ExceptionHandler, so callers get a Result instead of an
 * exception. The save/get pairs store the last code-request timestamp, the attempt count and the
 * passed flag under keys scoped to the account's id and extension. When nothing was stored, they
 * return 0L, 0 or false. verifyCode also reads the body of a bad-request response so that an
 * invalid code can be reported separately.
 */
package com.dortevik.android.asl.messaging.verification.data

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.messaging.verification.data.source.VerificationRemoteDataSourceImpl
import com.dortevik.android.asl.messaging.verification.domain.VerificationError
import com.dortevik.android.asl.messaging.verification.domain.VerificationRepository
import com.dortevik.android.asl.models.AccountModel
import retrofit2.HttpException

internal class VerificationRepositoryImpl : VerificationRepository {
    private val dataSource = VerificationRemoteDataSourceImpl()
    /**
     * Created only on first use, which happens only when verifyCode parses a bad-request body.
     */
    private val gson by lazy {
        Gson()
    }

    /**
     * Looked up from ServiceManager on every access rather than cached in the instance.
     */
    private val preferenceManager: IPreferenceManager
        get() = ServiceManager.getInstance().getManager("preference") as IPreferenceManager

    override suspend fun requestVerificationCode(): Result<Unit> {
        return try {
            dataSource.requestVerificationCode()
            Result.Success()
        } catch (ex: Exception) {
            Result.Failure(ExceptionHandler.handle(ex))
        }
    }

    override fun saveLastRequestCodeTimestamp(timestamp: Long, account: AccountModel) {
        val key = getVerificationPassedKey(KEY_VERIFICAITON_LAST_REQUEST_CODE_TIMESTAMP, account)
        preferenceManager.putLong(key, timestamp)
    }

    override fun getLastRequestCodeTimestamp(account: AccountModel): Long {
        val key = getVerificationPassedKey(KEY_VERIFICAITON_LAST_REQUEST_CODE_TIMESTAMP, account)
        return preferenceManager.getLong(key, 0L)
    }

    override fun saveAttemptsCount(count: Int, account: AccountModel) {
        val key = getVerificationPassedKey(KEY_VERIFICAITON_ATTEMPTS_COUNT, account)
        preferenceManager.putInteger(key, count)
    }

    override fun getAttemptsCount(account: AccountModel): Int {
        val key = getVerificationPassedKey(KEY_VERIFICAITON_ATTEMPTS_COUNT, account)
        return preferenceManager.getInteger(key, 0)
    }

    override fun saveVerificationPassed(isPassed: Boolean, account: AccountModel) {
        val key = getVerificationPassedKey(KEY_VERIFICAITON_IS_PASSED, account)
        preferenceManager.putBoolean(key, isPassed)
    }

    override fun isVerificationPassed(account: AccountModel): Boolean {
        val key = getVerificationPassedKey(KEY_VERIFICAITON_IS_PASSED, account)
        return preferenceManager.getBoolean(key, false)
    }

    /**
     * Prefixes the constant key with the account id and extension so each account gets its own
     * entries, with no separator before the constant. For example, id 42, extension 101 and
     * KEY_VERIFICAITON_ATTEMPTS_COUNT give "42_101key_verificaiton_attempts_count".
     */
    private fun getVerificationPassedKey(key: String, account: AccountModel): String {
        return "${account.accountId}_${account.extension}$key"
    }

    override suspend fun verifyCode(code: String): Result<Unit> {
        return try {
            dataSource.verifyCode(code)
            Result.Success()
        } catch (ex: Exception) {
            val error = ExceptionHandler.handle(ex)
            // Only a bad request is inspected further; every other error is returned as
            // ExceptionHandler classified it.
            if (error is NetworkError.BadRequest) {
                // Read the error body content as text to get the JSON.
                val json = (ex as HttpException).response()?.errorBody()?.string()
                return try {
                    val response = gson.fromJson(json, ErrorResponse::class.java)
                    // Error code 71001 in the body is reported as VerificationError.InvalidCode;
                    // any other code keeps the generic bad-request error.
                    if (response.code == 71001) {
                        Result.Failure(VerificationError.InvalidCode)
                    } else {
                        Result.Failure(error)
                    }
                } catch (ex: JsonSyntaxException) {
                    Result.Failure(error)
                }
            } else Result.Failure(error)

        }
    }

    internal companion object {
        private const val KEY_VERIFICAITON_IS_PASSED = "key_verificaiton_is_passed"
        private const val KEY_VERIFICAITON_ATTEMPTS_COUNT = "key_verificaiton_attempts_count"
        private const val KEY_VERIFICAITON_LAST_REQUEST_CODE_TIMESTAMP =
            "key_verificaiton_last_timestamp"
    }

    /**
     * Shape of the JSON error body parsed by verifyCode; only code is read.
     */
    internal data class ErrorResponse(val code: Int, val status: Int, val error: String)
}
