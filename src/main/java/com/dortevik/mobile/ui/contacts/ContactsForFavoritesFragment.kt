/*
 * Shows contact tabs in a tab-and-pager layout and supplies them to the base class. The binding
 * lives from onCreateView until onDestroyView. The tab list depends on the isRegus flag and on
 * whether shared contacts are available.
 */
package com.dortevik.mobile.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.dortevik.mobile.databinding.LayoutContactsViewpagerBinding

class ContactsForFavoritesFragment: AbstractMultiContactsFragment() {

    private var _contacts: LayoutContactsViewpagerBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, when _contacts is null.
     */
    private val contactsBinding get() = _contacts!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Called for the base class's side effects only; its returned view is ignored.
        super.onCreateView(inflater, container, savedInstanceState)

        _contacts = LayoutContactsViewpagerBinding.inflate(inflater, container, false)
        contactsBinding.tabs.visibility = View.VISIBLE

        return contactsBinding.root
    }

    override fun getTabLayout(): TabLayout = contactsBinding.tabs

    override fun getViewPager(): ViewPager2 = contactsBinding.viewpager

    /**
     * With isRegus false and shared contacts available the tabs are Company, Shared, Personal;
     * with isRegus true only Personal. Personal is always last.
     */
    override fun fillTabs(isRegus: Boolean, isSharedContactsAvailable: Boolean): List<ContactsTab> {
        val tabs = mutableListOf<ContactsTab>()

        if (!isRegus) {
            tabs.add(ContactsTab.CompanyTab())
            if (isSharedContactsAvailable) {
                tabs.add(ContactsTab.SharedTab())
            }
        }

        tabs.add(ContactsTab.PersonalTab())

        return tabs
    }

    override fun onDestroyView() {
        // The pager drops the adapter before the binding that holds the pager is released.
        contactsBinding.viewpager.adapter = null
        _contacts = null
        super.onDestroyView()
    }
}
