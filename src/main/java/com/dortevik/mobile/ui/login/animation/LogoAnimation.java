/*
 * Replaces a visual splash animation with a plain timer. Starting it schedules the listener's end
 * callback two seconds later on a Handler bound to the thread that built the object. Stopping does
 * nothing, and the three animator factories return null.
 */
package com.dortevik.mobile.ui.login.animation;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

public class LogoAnimation implements SplashAnimation {

	private final static long DURATION_MS = 2000;

	private SplashAnimationListener mListener;
	private Runnable mTimeoutRunnable;
	private Handler mTimeoutHandler;

	LogoAnimation(Activity activity, View view, SplashAnimationListener listener) {
		this.mListener = listener;
		mTimeoutHandler = new Handler();
		// Only the listener is kept; the activity and view arguments are not stored or used.
		mTimeoutRunnable = () -> mListener.onSplashAnimationEnd();
	}

	@Override
	public void startAnimation(boolean withStartPoint) {
		// Each call posts the same runnable again, so two calls deliver two end callbacks. The
		// argument is ignored.
		mTimeoutHandler.postDelayed(mTimeoutRunnable, DURATION_MS);
	}

	@Override
	public void stopAnimation() {
		// do nothing
	}

	@Override
	public Animator createFadeInAnimator(Point coord) {
		return null;
	}

	@Override
	public Animator createFadeOutAnimator() {
		return null;
	}

	@Override
	public Animator createRotationAnimator() {
		return null;
	}
}
