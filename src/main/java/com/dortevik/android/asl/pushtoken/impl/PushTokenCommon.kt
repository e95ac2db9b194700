package com.dortevik.android.asl.pushtoken.impl

import android.content.Context

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.PushTokenModel
import com.dortevik.android.asl.models.webapi.PushVerificationModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.pushtoken.registration.PushRegistrationHelper
import com.dortevik.android.asl.utils.ASLog

import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Common wrapper class that contains general logic for generating,
 * registering and verifying of push tokens.
 */
class PushTokenCommon {

    companion object {

        /**
         * Both managers are looked up through ServiceManager on each access rather than cached.
         */
        private val webApiManager: WebAPIManager
            get() = ServiceManager.getInstance().getManager("web_api") as WebAPIManager

        private val preferencesManager: IPreferenceManager
            get() = ServiceManager.getInstance().getManager("preference") as IPreferenceManager

        /**
         * Method that contains general logic of push token registration in server.
         *
         * @param tokenModel generated push token
         * @param account account that triggers token registration
         */
        @JvmStatic
        @Throws(NetworkException::class, IOException::class)
        fun registerPushTokenInOoma(tokenModel: PushTokenModel, account: AccountModel) {
            webApiManager.registerPushToken(tokenModel, account)
        }

        /**
         * Method that contains general logic of verifying of push token in server.
         */
        @JvmStatic
        fun verifyPushTokenInOoma() {
            // Building the model sits outside the try, so errors from it reach the caller. Only
            // errors from the web request are logged and swallowed.
            val model: PushVerificationModel = PushModelCreatorFactory.creator.createPushVerificationModel()
            try {
                webApiManager.verifyPushNotifications(model)
            } catch (e: Exception) {
                ASLog.e("PushTokenImpl: error occurred during verifying the token of push notifications .", e)
            }
        }

        /**
         * Method that contains logic of removing push token from server.
         *
         * @param tokenModel generated push token
         * @param accountId account id that triggers token unregistering
         */
        @Throws(NetworkException::class, IOException::class)
        fun unregisterPushTokenInOoma(tokenModel: PushTokenModel, accountId: String) {
            webApiManager.unregisterPushToken(tokenModel, accountId)
        }

        /**
         * Method that contains logic for generating token using GMS.
         *
         * @return push token model
         */
        @JvmStatic
        suspend fun generatePushToken(): PushTokenModel =
            suspendCoroutine { continuation ->
                FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // The completion listener runs once, so the continuation is resumed
                            // exactly once. suspendCoroutine does not react to cancellation, so
                            // the caller stays suspended until the task completes.
                            continuation.resume(
                                PushModelCreatorFactory.creator.createPushTokenModel(task.result)
                            )
                        } else {
                            // A failed task can carry a null exception. The fallback still hands
                            // the caller an error instead of leaving it suspended.
                            continuation.resumeWithException(
                                task.exception ?: IllegalStateException("Push token generation failed")
                            )
                        }
                    }
                )
            }

        /**
         * Resets push token registration preference value.
         */
        @JvmStatic
        fun resetPushTokenRegistered() {
            // With the key removed, isPushTokenRegistered falls back to its default of false.
            preferencesManager.removeKey("push_proxy_reg")
        }

        /**
         * Fixes push token registration preference value.
         */
        @JvmStatic
        fun updatePushTokenRegistered(context: Context, isRegistered: Boolean) {
            // The flag is stored first, then proxy registration is set to match: true cancels any
            // pending attempt, false starts one.
            preferencesManager.putBoolean("push_proxy_reg", isRegistered)
            if (isRegistered) {
                PushRegistrationHelper.cancelPushProxyRegistration(context)
            } else {
                PushRegistrationHelper.startPushProxyRegistration(context)
            }
        }

        /**
         * Returns push token registration preference value.
         *
         * @return token registration preference value
         */
        @JvmStatic
        fun isPushTokenRegistered(): Boolean {
            return preferencesManager.getBoolean("push_proxy_reg", false)
        }

    }

}
