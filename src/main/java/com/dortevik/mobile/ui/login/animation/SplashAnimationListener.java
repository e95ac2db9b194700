/*
 * Receives the end signal from a SplashAnimation, such as LogoAnimation's timer.
 */
package com.dortevik.mobile.ui.login.animation;

public interface SplashAnimationListener {

	void onSplashAnimationEnd();

}
