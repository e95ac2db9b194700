/*
 * Holds the state of the call-rating screen. Setting reviewRating updates submitOptionState.
 * submitReview logs the chosen rating and then fires dismissEvent, while closeReview logs "not
 * now", extends the review period and also dismisses. Creating the ViewModel resets the review
 * state and logs the screen view. The managers are looked up from ServiceManager on every access
 * and are not cached.
 */
package com.dortevik.mobile.ui.appreview.internal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.review.IReviewManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.notify
import kotlin.properties.Delegates

/**
 * This is Internal Review ViewModel that is responsible for handling user actions and firing
 * appropriate GA events accordingly.
 */
class InternalReviewViewModel : ViewModel() {
    /**
     * Exposed as read-only LiveData; only the reviewRating observer casts it back to mutable to
     * write it.
     */
    val submitOptionState: LiveData<Boolean> = MutableLiveData(false)

    /**
     * Both submitReview and closeReview fire this event after their logging, so the screen closes
     * on either path.
     */
    val dismissEvent = SingleLiveEvent<Unit>()

    // Submitting is allowed once a rating has been chosen
    var reviewRating: Int by Delegates.observable(INITIAL_RATINGS_VALUE) { _, _, newValue ->
        (submitOptionState as MutableLiveData<Boolean>).value = newValue != INITIAL_RATINGS_VALUE
    }

    /**
     * The manager properties below are getters with no backing field, so they can be used here
     * even though they are declared later.
     */
    init {
        reviewManager.resetReviewState()
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_CALL_RATING)
    }

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val reviewManager: IReviewManager
        get() = serviceManager.getManagerV2("review_manager") as IReviewManager

    fun submitReview() {
        reviewRating.let {
            ASLog.d("$LOG_TAG submitReview: Sending GA_RATING_CALL_RATING_SUBMITTED event, rating = $it")
            loggerManager.logCSLEventUIEvent(
                CLTypes.GaCategory.GA_CAT_RATING,
                CLTypes.GaAction.GA_RATING_CALL_RATING_SUBMITTED,
                getRatingsGaLabel(it)
            )
        }

        dismissEvent.notify()
    }

    fun closeReview() {
        ASLog.d("$LOG_TAG closeReview: Sending GA_RATING_NOT_NOW_REVIEW event")
        loggerManager.logCSLEventUIEvent(
            CLTypes.GaCategory.GA_CAT_RATING,
            CLTypes.GaAction.GA_RATING_NOT_NOW_REVIEW
        )
        reviewManager.increaseReviewPeriod()

        dismissEvent.notify()
    }

    /**
     * Any rating outside 1..5 falls back to label 1, including the initial 0; for example, rating
     * 7 yields EVENT_USER_CALL_RATING_1.
     */
    private fun getRatingsGaLabel(rating: Int): CLTypes.GaLabel {
        return when(rating) {
            1 -> CLTypes.GaLabel.EVENT_USER_CALL_RATING_1
            2 -> CLTypes.GaLabel.EVENT_USER_CALL_RATING_2
            3 -> CLTypes.GaLabel.EVENT_USER_CALL_RATING_3
            4 -> CLTypes.GaLabel.EVENT_USER_CALL_RATING_4
            5 -> CLTypes.GaLabel.EVENT_USER_CALL_RATING_5
            else -> CLTypes.GaLabel.EVENT_USER_CALL_RATING_1
        }
    }

    companion object {
        private const val LOG_TAG = "InternalReviewViewModel:"

        /**
         * A value of 0 means no rating has been chosen yet.
         */
        private const val INITIAL_RATINGS_VALUE = 0
    }
}
