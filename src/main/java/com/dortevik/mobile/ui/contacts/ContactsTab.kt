/*
 * Defines the fixed set of contacts-screen tabs. Each tab pairs a title or an icon resource with
 * the fragment it shows and an optional screen value.
 */
package com.dortevik.mobile.ui.contacts

import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.company.view.CompanyFragment
import com.dortevik.mobile.ui.favorites.FavoritesFragment
import com.dortevik.mobile.ui.sharedcontacts.view.SharedContactsFragment

/**
 * Each subclass builds its fragment in its constructor, so every new tab object holds a new
 * fragment. FavoritesTab is a data class, so two instances with the same flag compare equal even
 * though their fragments differ.
 */
sealed class ContactsTab(
        open val titleId: Int? = null,
        open val iconId: Int? = null,
        open val fragment: BaseFragment,
        val cslLog: CLTypes.OomaScreen? = null
) {
    class CompanyTab : ContactsTab(R.string.Company, null, CompanyFragment(), CLTypes.OomaScreen.OOMA_SCREEN_COMPANY_DIRECTORY)
    class PersonalTab : ContactsTab(R.string.Personal, null, ContactsFragment(), CLTypes.OomaScreen.OOMA_SCREEN_CONTACTS)

    /**
     * Favorites tab shows the title Favorites or only the star icon
     * depending on whether Shared Contacts tab is available or not.
     */
    data class FavoritesTab(val isSharedContactsAvailable: Boolean) : ContactsTab(
            titleId = if (isSharedContactsAvailable) null else R.string.Favorites,
            iconId = if (isSharedContactsAvailable) R.drawable.ic_favorites_star else null,
            fragment = FavoritesFragment(),
            cslLog = CLTypes.OomaScreen.OOMA_SCREEN_FAVORITES)

    /**
     * Passes no screen value, so cslLog stays null for this tab.
     */
    class SharedTab : ContactsTab(R.string.Shared, null, SharedContactsFragment(), null)
}
