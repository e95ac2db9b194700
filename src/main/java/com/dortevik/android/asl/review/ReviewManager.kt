/*
 * Decides after each call whether the app should prompt the user for a review, and publishes that
 * decision as a StateFlow. updateReviewState counts long enough VoIP calls on the current account.
 * When the count, call direction and time since the last prompt all qualify, it sets a stored flag
 * and emits true; otherwise it writes the new count back to the account. resetReviewState clears
 * the flags, records the view time and zeroes the counter, while increaseReviewPeriod switches to
 * the longer waiting period. The account, preference and configuration managers are fetched from
 * ServiceManager on every access.
 */
package com.dortevik.android.asl.review

import android.os.SystemClock

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.utils.ASLog

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ReviewManager(
    private val reviewPeriodMonths: Int = RATINGS_VIEW_DEFAULT_PERIOD_IN_MONTHS,
    private val increasedReviewPeriodMonths: Int = RATINGS_VIEW_ASK_LATER_PERIOD_IN_MONTHS,
    private val callDurationToReviewMillis:  Long = MIN_CALL_DURATION_FOR_RATINGS_IN_MILLISECONDS,
    private val callsCountToReview: Int =  MIN_CALLS_COUNTER_FOR_RATINGS
) : IReviewManager {

    /**
     * Starts false, becomes true only in updateReviewState, and returns to false in
     * resetReviewState.
     */
    private val _appReviewState = MutableStateFlow(false)
    override val appReviewState: StateFlow<Boolean> = _appReviewState.asStateFlow()

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val preferenceManager: IPreferenceManager
        get() = serviceManager.getManager("preference") as IPreferenceManager

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val configuration: ConfigurationModel
        get() = configurationManager.configuration

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    /**
     * Read once at construction, so a later change to the feature toggle does not affect an
     * existing instance.
     */
    private val reviewFeatureEnabled: Boolean = Feature.APP_REVIEW.isEnabled

    override fun onCleared() {}

    override fun updateReviewState(callSession: ReviewCallSession) {
        if (!reviewFeatureEnabled) return
        val account = currentAccount
        // With no account, an inactive account or call rating disabled in the configuration,
        // neither the counter nor the state changes.
        if (account?.isActive != true || !configuration.isCallRatingEnabled) {
            return
        }
        val ratingsState = checkRatingsState(callSession, account)
        // When quality rating is enabled, the prompt is raised after every handled call regardless
        // of count or period, and the counter is not saved on this branch.
        if (ratingsState.needToShowRatings || configuration.isCallRatingQualityEnabled) {
            preferenceManager.putBoolean("ratings_need_show", true)
            _appReviewState.value = true
        } else {
            ASLog.d("${LOG_TAG} Updating calls count = ${ratingsState.callCount}")
            // Saved only when no prompt is raised. With defaults, a counter of 3 becomes 4 after a
            // VoIP call lasting at least two minutes.
            account.ratingsCounter = ratingsState.callCount
            accountManager.updateAccount(account)
        }
    }

    override fun resetReviewState() {
        val preferences = preferenceManager
        // The three writes are grouped between startBatchMode and endBatchMode.
        preferences.startBatchMode()
        preferences.putBoolean("ratings_need_show", false)
        preferences.putBoolean("key_ratings_dialog_ask_later", false)
        // This timestamp starts the waiting period that ratingsNotShownMoreThanMonths checks.
        preferences.putLong("key_ratings_dialog_view_time", System.currentTimeMillis())
        preferences.endBatchMode()
        _appReviewState.value = false
        // The preferences and the flow are reset even without an account; only the counter reset
        // needs one.
        val account = currentAccount ?: return
        account.ratingsCounter = 0
        accountManager.updateAccount(account)
    }

    override fun increaseReviewPeriod() {
        // Only the flag is stored. The longer period applies from the next isTimeToShowRatings
        // check until resetReviewState clears it.
        preferenceManager.putBoolean("key_ratings_dialog_ask_later", true)
    }

    private fun checkRatingsState(callSession: ReviewCallSession, account: AccountModel): RatingsState {
        var currentCount = account.ratingsCounter
        return when (callSession) {
            is ReviewCallSession.VoipCall -> {
                val voipCallInfo = callSession.callInfo
                val realtimeConnectionTime= voipCallInfo.connectionTime
                // connectionTime must come from the elapsedRealtime clock for this difference to
                // mean anything. With defaults, a call connected 150000 ms ago counts because
                // 150000 >= 120000.
                val callDuration = SystemClock.elapsedRealtime() - realtimeConnectionTime
                if (callDuration >= callDurationToReviewMillis) {
                    currentCount++
                }
                // With defaults, a prompt needs at least 5 counted calls, the period elapsed and
                // an outgoing call; incoming calls still raise the count.
                val showRatings = isTimeToShowRatings()
                        && !voipCallInfo.isIncoming
                        && currentCount >= callsCountToReview
                RatingsState(showRatings, currentCount)
            }
            is ReviewCallSession.CellularCall -> {
                // Cellular calls never add to the count or prompt, but updateReviewState still
                // writes the unchanged count back.
                RatingsState(false, currentCount)
            }
        }
    }

    private fun isTimeToShowRatings(): Boolean {
        val reviewPeriod =  if (preferenceManager.getBoolean("key_ratings_dialog_ask_later", false)) {
            increasedReviewPeriodMonths
        } else {
            reviewPeriodMonths
        }
        return ratingsNotShownMoreThanMonths(reviewPeriod)
    }

    private fun ratingsNotShownMoreThanMonths(months: Int): Boolean {
        // A value of 0 means no view was ever recorded, which always passes.
        val viewTime = preferenceManager.getLong("key_ratings_dialog_view_time", 0L)
        val timeZone = TimeZone.getTimeZone("UTC")
        val currentDate = Calendar.getInstance(timeZone)
        val lastViewDate = Calendar.getInstance(timeZone)
        lastViewDate.timeInMillis = viewTime
        // Months are added in UTC by Calendar, so adding one month to a view on day 31 lands on
        // the last day of a shorter month.
        lastViewDate.add(Calendar.MONTH, months)
        // Uses a strict after, so exactly at the boundary the result is false.
        return (viewTime == 0L) || currentDate.after(lastViewDate)
    }

    /**
     * Result of checkRatingsState: whether to prompt and the updated call count.
     */
    private class RatingsState(val needToShowRatings: Boolean, val callCount: Int)

    companion object {
        private const val LOG_TAG = "ReviewManager:"
        private const val RATINGS_VIEW_DEFAULT_PERIOD_IN_MONTHS = 1
        private const val RATINGS_VIEW_ASK_LATER_PERIOD_IN_MONTHS = 3
        private const val MIN_CALL_DURATION_FOR_RATINGS_IN_MILLISECONDS = 2 * 60 * 1000L
        private const val MIN_CALLS_COUNTER_FOR_RATINGS = 5
    }
}
