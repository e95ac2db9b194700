/*
 * Drives a screen where the user types a verification code and may ask for a new one. On creation
 * it publishes a masked email, starts a resend countdown when the last request is recent enough,
 * and mirrors connectivity into a no-internet flag. The remaining cooldown is the last request
 * timestamp plus an attempt-dependent wait, minus now; a CountDownTimer then writes it into
 * resendTime every second until it clears it. Verifying and requesting run the interactor on the
 * IO dispatcher and turn results into view effects or state changes.
 */
package com.dortevik.mobile.ui.messaging.verification.checkcode.viewmodel

import android.os.CountDownTimer
import android.os.SystemClock

import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.messaging.verification.domain.VerificationError
import com.dortevik.android.asl.messaging.verification.domain.VerificationInteractor
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerificationCheckCodeViewModel : BaseViewModel<VerificationCheckCodeViewState>() {

    private var timer: CountDownTimer? = null
    private val messagingVerificationInteractor = VerificationInteractor()
    private val accountPreferencesInteractor = AccountPreferencesInteractor.getInstance()

    init {
        // The state must exist before the helpers below run, since each of them builds on
        // viewState.copy.
        viewState = VerificationCheckCodeViewState(null, false, null, false)
        updateUserEmail()
        checkTimer()
        listenToNetworkStatus()
    }

    private fun listenToNetworkStatus() {
        val connectivityManager =
            ServiceManager
                .getInstance()
                .getManagerV2("connectivityManager") as ConnectivityManager
        viewModelScope.launch {
            // Collection lasts until viewModelScope is cancelled; only ABSENT shows the banner,
            // and every other quality hides it again.
            connectivityManager.connectivityStateFlow.collect { connectionQuality ->
                viewState = viewState.copy(
                    noInternetConnectionVisible = (connectionQuality == ConnectionQuality.ABSENT)
                )
            }
        }
    }

    private fun checkTimer() {
        val timeOfLastRequestCode = messagingVerificationInteractor.getLastRequestCodeTimestamp()
        val waitingTime = getWaitingTimeInterval(messagingVerificationInteractor.getAttemptsCount())
        // Example: request at 100000 ms, 3 attempts (60000 ms wait), now 130000 ms gives 30000 ms
        // left; the subtraction is only meaningful if the stored timestamp uses the same clock as
        // getCurrentTime.
        val countDownTime = getCountDownTime(
            timeOfLastRequestCode,
            getCurrentTime(),
            waitingTime
        )
        if (countDownTime > 0) {
            // Any running timer is cancelled first, so that two timers never both write
            // resendTime.
            timer?.cancel()
            startTimer(countDownTime)
        } else {
            viewState = viewState.copy(resendTime = null)
        }
    }

    private fun startTimer(countDownTime: Long) {
        timer = object : CountDownTimer(countDownTime, TICK_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                viewState = viewState.copy(resendTime = millisUntilFinished)
            }

            override fun onFinish() {
                viewState = viewState.copy(resendTime = null)
                // Clearing the stored timestamp means a later checkTimer finds no pending
                // cooldown.
                messagingVerificationInteractor.resetLastRequestCodeTimestamp()
            }
        }
        timer?.start()
    }

    fun verifyCode(code: String) {
        viewModelScope.launch {
            when (val result = withContext(Dispatchers.IO) {
                messagingVerificationInteractor.verifyCode(code)
            }) {
                is Result.Success -> {
                    // The timer is cancelled right after so that no further resendTime writes
                    // happen once the messages screen is opened.
                    messagingVerificationInteractor.verificationPassed()
                    timer?.cancel()
                    setViewEffect(VerificationCheckCodeEffect.OpenMessagesScreenEffect)
                }

                is Result.Failure -> {
                    // Only two error types get their own effect; any other failure shows the
                    // generic error.
                    val effect = when (result.error) {
                        is VerificationError.InvalidCode -> VerificationCheckCodeEffect.InvalidCodeEffect
                        is NetworkError.TooManyRequests -> VerificationCheckCodeEffect.TooManyAttemptsEffect
                        else -> VerificationCheckCodeEffect.ShowErrorEffect
                    }
                    setViewEffect(effect)
                }
            }
        }
    }

    fun requestCode() {
        viewModelScope.launch {
            viewState = viewState.copy(isLoading = true)
            when (val result = withContext(Dispatchers.IO) {
                messagingVerificationInteractor.requestVerificationCode()
            }) {

                is Result.Success -> {
                    // Both branches call checkTimer so the countdown is recomputed from whatever
                    // timestamp and attempt count the interactor now holds; loading is cleared
                    // afterwards in either case.
                    checkTimer()
                    viewState = viewState.copy(isLoading = false)
                }

                is Result.Failure -> {
                    checkTimer()
                    viewState = viewState.copy(isLoading = false)
                    setViewEffect(VerificationCheckCodeEffect.ShowErrorEffect)
                }
            }
        }
    }

    private fun updateUserEmail() {
        viewModelScope.launch {
            val userEmail = withContext(Dispatchers.IO) { getUserEmail() }
            viewState = viewState.copy(email = userEmail)
        }
    }

    private suspend fun getUserEmail(): String? {
        val accountPreferences = accountPreferencesInteractor.getProfilePreferencesLocally()
        // A missing profile or missing email yields null rather than a masked string.
        val userEmail = accountPreferences?.email ?: return null
        return hideEmailPartly(userEmail)
    }

    // Masks the part of the address between the first two characters and the '@'.
    private fun hideEmailPartly(userEmail: String): String {
        if (userEmail.isEmpty()) return userEmail
        val atSignIndex = userEmail.indexOf("@")
        if (atSignIndex == -1) return ""
        if (atSignIndex <= HIDE_START_INDEX) return userEmail

        val atSignIndexHidd = atSignIndex - 1
        // The star count equals the replaced range length, so the result keeps the original
        // length.
        val countSymbol = atSignIndex - HIDE_START_INDEX
        return userEmail.replaceRange(HIDE_START_INDEX..atSignIndexHidd, HIDE_SYMBOL.repeat(countSymbol))
    }

    private fun getCurrentTime(): Long = SystemClock.elapsedRealtime()

    private fun getCountDownTime(timeOfLastRequestCode: Long, currentTime: Long, waitingTime: Long): Long {
        return timeOfLastRequestCode + waitingTime - currentTime
    }

    private fun getWaitingTimeInterval(numberOfAttempts: Int): Long =
        when {
            // ONE_MINUTE_SEC * TICK_INTERVAL is 60000 ms, so the tiers are 1, 10, 60 and 1440
            // minutes; for example 7 attempts gives 600000 ms.
            numberOfAttempts < 5 -> 1 * ONE_MINUTE_SEC * TICK_INTERVAL
            numberOfAttempts < 10 -> 10 * ONE_MINUTE_SEC * TICK_INTERVAL
            numberOfAttempts < 25 -> 60 * ONE_MINUTE_SEC * TICK_INTERVAL
            else -> 1440 * ONE_MINUTE_SEC * TICK_INTERVAL
        }

    private companion object {
        private const val ONE_MINUTE_SEC = 60
        /**
         * Serves both as the timer tick period and as the milliseconds-per-second factor in the
         * waiting times.
         */
        private const val TICK_INTERVAL = 1000L
        const val HIDE_START_INDEX = 2
        const val HIDE_SYMBOL = "*"
    }

    /**
     * One-shot events handed to the view through setViewEffect, separate from the persistent view
     * state.
     */
    sealed class VerificationCheckCodeEffect: Effect {
        object OpenMessagesScreenEffect: VerificationCheckCodeEffect()
        object InvalidCodeEffect: VerificationCheckCodeEffect()
        object ShowErrorEffect: VerificationCheckCodeEffect()
        object TooManyAttemptsEffect: VerificationCheckCodeEffect()
    }
}
