package com.dortevik.mobile.ui.login.animation;

import android.animation.Animator;
import android.graphics.Point;

/**
 * Splash progress animation that SplashAnimationFactory builds for an activity and view.
 */
public interface SplashAnimation {

	/**
	 * Starts animation
	 *
	 * @param fromStart animation should be started from start point
	 */
	void startAnimation(boolean fromStart);

	/**
	 * Called when rotation animation should be stopped
	 */
	void stopAnimation();

	/**
	 * Creates animation that fades progress in at given start point
	 *
	 * @param startPoint start point
	 * @return animation
	 */
	Animator createFadeInAnimator(Point startPoint);

	/**
	 * Creates animation that fades progress out
	 *
	 * @return animation
	 */
	Animator createFadeOutAnimator();

	/**
	 * Creates the rotation animation that stopAnimation halts.
	 */
	Animator createRotationAnimator();
}
