package com.dortevik.android.asl.review

import com.dortevik.android.asl.managers.interfaces.IManager
import kotlinx.coroutines.flow.StateFlow

/**
 * Decides when the app asks the user for a review (registered as "review_manager").
 */
interface IReviewManager : IManager {

    /** True while a review prompt is due. */
    val appReviewState: StateFlow<Boolean>

    /** Counts the finished call and raises [appReviewState] when a prompt is due. */
    fun updateReviewState(callSession: ReviewCallSession)

    /** The prompt was shown: start a new review period. */
    fun resetReviewState()

    /** The user asked to be asked later: use the longer period from now on. */
    fun increaseReviewPeriod()
}
