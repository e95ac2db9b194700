/*
 * Drives a review-prompt screen: on construction it calls resetReviewState on the review manager
 * and logs a screen view, then each user choice ends in one of three SingleLiveEvent fields the UI
 * observes. The five-star choice logs a rating event and fires requestReview, reporting issues
 * fires navigateToHelpEvent without logging, and closing logs, calls increaseReviewPeriod, then
 * fires dismissEvent.
 */
package com.dortevik.mobile.ui.appreview.prompt

import androidx.lifecycle.ViewModel

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.review.IReviewManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.notify

import kotlin.Unit

class ReviewPromptViewModel : ViewModel() {
    val dismissEvent = SingleLiveEvent<Unit>()
    val requestReview = SingleLiveEvent<Unit>()
    val navigateToHelpEvent = SingleLiveEvent<Unit>()

    /**
     * A getter, not a stored field, so every use calls ServiceManager.getInstance again and
     * nothing is cached in the ViewModel.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    /**
     * The cast throws ClassCastException if the manager registered under this key does not
     * implement IReviewManager.
     */
    private val reviewManager: IReviewManager
        get() = serviceManager.getManagerV2("review_manager") as IReviewManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    /**
     * Runs once per ViewModel instance, so the review state is reset and the view logged each time
     * a new instance is created.
     */
    init {
        reviewManager.resetReviewState()

        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_CALL_RATING_GET_FEEDBACK)
    }

    fun rateFiveStars() {
        ASLog.d("ReviewPromptViewModel: rateFiveStars: Sending GA_RATING_WRITE_APP_STORE_REVIEW event")
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_RATING, CLTypes.GaAction.GA_RATING_WRITE_APP_STORE_REVIEW)
        requestReview.notify()
    }

    fun reportIssues() {
        ASLog.d("ReviewPromptViewModel: reportIssues: Navigating to Help")
        navigateToHelpEvent.notify()
    }

    fun close() {
        ASLog.d("ReviewPromptViewModel: close: Sending GA_RATING_NOT_NOW_REVIEW event")
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_RATING, CLTypes.GaAction.GA_RATING_NOT_NOW_REVIEW)
        // The review period is extended before the dismiss event fires, so it happens even if no
        // observer reacts to the dismissal.
        reviewManager.increaseReviewPeriod()

        dismissEvent.notify()
    }
}
