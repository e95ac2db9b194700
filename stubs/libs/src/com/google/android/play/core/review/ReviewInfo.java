/* Stand-in for Play's review token (what requestReviewFlow gives): see ReviewManagerFactory. */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
