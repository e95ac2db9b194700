/*
 * Backs a ViewPager2 with a replaceable list of ContactsTab entries and serves each page's
 * fragment, title and icon by position.
 */
package com.dortevik.mobile.ui.contacts

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MultiContactsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val tabList = mutableListOf<ContactsTab>()

    override fun getItemCount(): Int = tabList.size

    /**
     * Returns the fragment instance the tab already holds instead of building a new one.
     */
    override fun createFragment(position: Int): Fragment = tabList[position].fragment

    fun getTabTitle(position: Int) = tabList[position].titleId

    @DrawableRes
    fun getTabIcon(position: Int) = tabList[position].iconId

    fun setTabs(tabs: List<ContactsTab>) {
        tabList.clear()
        tabList.addAll(tabs)
    }

    fun getTab(position: Int): ContactsTab = tabList[position]
}
