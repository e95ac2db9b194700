/*
 * Maps a tag to a contacts fragment. It reuses a fragment already registered under that tag in the
 * given manager, and otherwise creates the list, favourites or faxes fragment. An unknown tag with
 * no existing fragment yields null.
 */
package com.dortevik.mobile.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.mobile.ui.contacts.ContactsForFavoritesFragment;
import com.dortevik.mobile.ui.contacts.ContactsFragment;
import com.dortevik.mobile.ui.faxes.v2.contacts.FaxesContactsFragment;

public class AbsContactsFragmentFactory extends AbstractFragmentFactory {

    public static final String CONTACTS_TAG = "ContactsList";
    /**
     * These values are also the keys findFragmentByTag matches, so changing one stops reuse of
     * fragments added under the old value.
     */
    public static final String FAVORITES_TAG = "FavotitesTabs";
    public static final String FAXES_TAG = "FaxesTabs";

    @Override
    public Fragment getFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }

        if (CONTACTS_TAG.equals(tag)) {
            fragment = new ContactsFragment();
        } else if (FAVORITES_TAG.equals(tag)) {
            fragment = new ContactsForFavoritesFragment();
        } else if (FAXES_TAG.equals(tag)) {
            fragment = new FaxesContactsFragment();
        }

        return fragment;
    }
}
