/*
 * Creates a SplashAnimation bound to an activity, a view and an end listener.
 */
package com.dortevik.mobile.ui.login.animation;

import android.app.Activity;
import android.view.View;

public interface SplashAnimationFactory {
	public SplashAnimation create(Activity activity, View view, SplashAnimationListener listener);
}
