package com.dortevik.mobile.ui.home

import androidx.lifecycle.ViewModel
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.review.IReviewManager
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.notify
import kotlinx.coroutines.flow.Flow

/**
 * Decides when a review prompt may show and signals which review flow the UI should start.
 */
class AppReviewViewModel: ViewModel() {
    /**
     * The review manager is looked up from ServiceManager when this is initialised, so the flow
     * comes from that manager.
     */
    val appReviewState: Flow<Boolean> = reviewManager.appReviewState
    val startPlayMarketReview = SingleLiveEvent<Unit>()
    val startInternalReview = SingleLiveEvent<Unit>()

    /**
     * These getters look the manager up again on every access instead of caching it.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val reviewManager: IReviewManager
        get() = serviceManager.getManagerV2("review_manager") as IReviewManager

    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    // Function to check if an app review prompt should be displayed.
    fun isAbleToShowReviewPrompt(): Boolean {
        // Check if there's an active account that is in the active state.
        val hasActiveAccount = currentAccount?.isActive == true
        // Lazily determine if there are no active call sessions.
        val hasNoActiveCallSessions by lazy { !callManager.hasActiveCall() }
        // Return true if there's an active account and no active call sessions.
        return hasActiveAccount && hasNoActiveCallSessions
    }

    /**
     * Starts the store review when a prompt may be shown now.
     */
    fun startReview() {
        if (isAbleToShowReviewPrompt()) startPlayMarketReview()
    }

    /**
     * The UI observes this one-shot event and runs the store review.
     */
    fun startPlayMarketReview() {
        startPlayMarketReview.notify()
    }

    /**
     * Only a failed store review falls back to the internal review; a successful one emits
     * nothing.
     */
    fun onPlayMarketReviewResult(isSuccessful: Boolean) {
        if (!isSuccessful) {
            startInternalReview.notify()
        }
    }
}
