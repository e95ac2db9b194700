package com.dortevik.mobile.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Maps a screen tag to the fragment that shows it. AbsActivity asks its factory whenever a tag is
 * to be shown; implementations return an existing fragment with that tag when the manager holds
 * one, and null for a tag they do not know.
 */
public abstract class AbstractFragmentFactory {

    public abstract Fragment getFragment(FragmentManager fragmentManager, String tag);

    /** The fragment that the manager already holds under this tag, or null. */
    public Fragment findFragmentInBackStack(FragmentManager fragmentManager, String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }
}
