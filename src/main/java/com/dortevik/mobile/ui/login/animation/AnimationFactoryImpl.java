/*
 * Produces splash animations by returning a new LogoAnimation for each create call, with the
 * activity, view and listener passed through unchanged.
 */
package com.dortevik.mobile.ui.login.animation;

import android.app.Activity;
import android.view.View;

public class AnimationFactoryImpl implements SplashAnimationFactory {

    @Override
    public SplashAnimation create(Activity activity, View view, SplashAnimationListener listener) {
        return new LogoAnimation(activity, view, listener);
    }

}
