/*
 * Defines the fixed set of contact tabs for the faxes screens as sealed subclasses of ContactsTab.
 * Each one pairs a title or an icon with a list fragment that is built when the tab is
 * constructed.
 */
package com.dortevik.mobile.ui.contacts

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.faxes.v2.contacts.ExtensionContactsFragment
import com.dortevik.mobile.ui.faxes.v2.contacts.FavoriteContactsFragment
import com.dortevik.mobile.ui.faxes.v2.contacts.PersonalContactsFragment
import com.dortevik.mobile.ui.faxes.v2.contacts.SharedContactsFragment

/**
 * Title and icon default to null, so a subclass can supply just one of them.
 */
sealed class FaxesContactsTab(
    @StringRes titleId: Int? = null,
    fragment: BaseFragment,
    @DrawableRes iconId: Int? = null
) : ContactsTab(titleId, iconId, fragment) {

    /**
     * Shows either a title or an icon, never both. When shared contacts are available it gets the
     * star icon and no title; otherwise it gets the Favorites title and no icon.
     */
    class FaxesFavoriteContactsTab constructor(isSharedContactsAvailable: Boolean) : FaxesContactsTab(
        titleId = if (isSharedContactsAvailable) null else R.string.Favorites,
        FavoriteContactsFragment(),
        iconId = if (isSharedContactsAvailable) R.drawable.ic_favorites_star else null,
    )

    class FaxesSharedContactsTab : FaxesContactsTab(
        R.string.Shared,
        SharedContactsFragment()
    )

    class FaxesPersonalContactsTab : FaxesContactsTab(
        R.string.Personal,
        PersonalContactsFragment()
    )

    class FaxesCompanyContactsTab : FaxesContactsTab(
        R.string.Company,
        ExtensionContactsFragment()
    )
}
