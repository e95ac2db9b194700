/*
 * Hosts the fax contacts screen as a tab strip over a ViewPager2. It hands both views, and a tab
 * list chosen from two flags, to AbstractMultiContactsFragment. The view binding is held only from
 * onCreateView until onDestroyView.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.dortevik.mobile.databinding.LayoutContactsViewpagerBinding
import com.dortevik.mobile.ui.contacts.AbstractMultiContactsFragment
import com.dortevik.mobile.ui.contacts.FaxesContactsTab
import androidx.viewpager2.widget.ViewPager2

class FaxesContactsFragment : AbstractMultiContactsFragment() {

    private var _contactsBinding: LayoutContactsViewpagerBinding? = null
    /**
     * checkNotNull throws IllegalStateException if this is read before onCreateView or after
     * onDestroyView.
     */
    private val contactsBinding get() = checkNotNull(_contactsBinding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LayoutContactsViewpagerBinding.inflate(inflater, container, false)
        .also {
            _contactsBinding = it
            // The strip is made visible because fillTabs always yields at least the Favorite and
            // Personal tabs.
            _contactsBinding!!.tabs.visibility = View.VISIBLE
        }.root

    override fun getTabLayout(): TabLayout = contactsBinding.tabs

    override fun getViewPager(): ViewPager2 = contactsBinding.viewpager

    override fun fillTabs(
        isRegus: Boolean,
        isSharedContactsAvailable: Boolean
    ): List<FaxesContactsTab> {
        // Favorite always comes first and Personal always comes last. With isRegus=false and
        // shared contacts available, the tabs are Favorite, Company, Shared, Personal. With
        // isRegus=true they are only Favorite and Personal, whatever the second flag.
        return mutableListOf<FaxesContactsTab>().apply {
            add(FaxesContactsTab.FaxesFavoriteContactsTab(isSharedContactsAvailable))
            if (!isRegus) {
                add(FaxesContactsTab.FaxesCompanyContactsTab())
                if (isSharedContactsAvailable) {
                    add(FaxesContactsTab.FaxesSharedContactsTab())
                }
            }
            add(FaxesContactsTab.FaxesPersonalContactsTab())
        }
    }

    override fun onDestroyView() {
        // The adapter is detached while the binding still exists, and then the binding is dropped
        // so no destroyed views are kept.
        contactsBinding.viewpager.adapter = null
        _contactsBinding = null
        super.onDestroyView()
    }
}
