/*
 * Stand-in for Play's in-app review library (com.google.android.play:review, class
 * com.google.android.play.core.review.ReviewManagerFactory), which no registry reachable here
 * serves. The review itself is a service of the Play Store app on the device, which this host does
 * not have: the manager made here reports at once that it can't run a review, so the app falls
 * back to its own review (HomeActivity.runPlayMarketReview, InternalReviewFragment). Only the
 * members the app calls.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forException(new IllegalStateException("no Play Store review service on this device"));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Tasks.forException(new IllegalStateException("no Play Store review service on this device"));
            }
        };
    }
}
