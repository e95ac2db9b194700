/*
 * Maps login-flow tags to fragments. It returns a fragment already registered under the tag when
 * there is one and otherwise creates one; an unknown tag yields null. The login tag chooses
 * between the phone-number and name login fragments according to the LOGIN_BY_PHONE feature
 * toggle.
 */
package com.dortevik.mobile.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.mobile.ui.login.EmergencyFragment;
import com.dortevik.mobile.ui.login.LoginByNameFragment;
import com.dortevik.mobile.ui.login.LoginByNumberFragment;
import com.dortevik.mobile.ui.login.SignupFragment;

public class LoginFragmentFactory extends AbstractFragmentFactory {

    public static final String LOGIN_TAG = "LoginFragment";
    public static final String EMERGENCY_TAG = "EmergencyFragment";
    public static final String SIGNUP_TAG = "SignupFragment";

    @Override
    public Fragment getFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }

        if (LOGIN_TAG.equals(tag)) {
            fragment = getLoginFragment();
        } else if (EMERGENCY_TAG.equals(tag)) {
            fragment = new EmergencyFragment();
        } else if (SIGNUP_TAG.equals(tag)) {
            fragment = new SignupFragment();
        }

        return fragment;
    }

    /**
     * The toggle is read only when a new fragment is created, so a login fragment already in the
     * manager is returned as is, even if the toggle has changed since.
     */
    private Fragment getLoginFragment() {
        return Feature.LOGIN_BY_PHONE.isEnabled()
                ? new LoginByNumberFragment()
                : new LoginByNameFragment();
    }
}
