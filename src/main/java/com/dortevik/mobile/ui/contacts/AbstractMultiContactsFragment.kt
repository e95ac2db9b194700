/*
 * Hosts a tabbed contacts screen: a ViewPager2 of contact tabs linked to a TabLayout, with the
 * views and the tab list supplied by subclasses. In onViewCreated the pager adapter is filled
 * through fillTabs, and a page-change callback is registered on the pager. Each page selection
 * stores the tab in currentTab, then hides the keyboard and logs the tab. A search menu item opens
 * SearchContactsActivity for a result. A contact returned from it is passed on as a fragment
 * result on the activity's fragment manager under "nav_on_contact_selected".
 */
package com.dortevik.mobile.ui.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.contacts.search.SearchContactsActivity
import com.dortevik.mobile.ui.faxes.v2.contacts.FaxesContactsFragment
import com.dortevik.mobile.utilities.SystemUtils

abstract class AbstractMultiContactsFragment : BaseFragment() {

    private val configurationManager = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
    /**
     * Read once, when the fragment is constructed, and passed to fillTabs as its isRegus argument.
     */
    private val isIsolatedExtension = configurationManager.configuration.isIsolatedExtensionEnabled
    private val loggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
    private lateinit var adapter: MultiContactsPagerAdapter
    /**
     * Stays null until the page-change callback reports a selection, so onStart and onPageSelected
     * do nothing before then.
     */
    internal var currentTab: ContactsTab? = null

    abstract fun getTabLayout(): TabLayout

    abstract fun getViewPager(): ViewPager2

    override fun onStart() {
        super.onStart()
        currentTab?.let { logSelectedFragment(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        setupOptionsMenu()
    }

    private fun setupViewPager() {
        adapter = MultiContactsPagerAdapter(this)
        // The tabs must be set before the item count is read on the next lines.
        adapter.setTabs(fillTabs(isIsolatedExtension, BookContactsAvailabilityChecker.isAvailable()))

        val viewPager = getViewPager()
        // Keeps every tab's page alive, e.g. three tabs give a limit of 3; ViewPager2 rejects a
        // limit of 0, so fillTabs must return at least one tab.
        viewPager.offscreenPageLimit = adapter.itemCount
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(mPageChangeListener)

        // Called once per position; a null title or icon leaves that part of the tab unset.
        TabLayoutMediator(getTabLayout(), viewPager) { tab, position ->
            adapter.getTabTitle(position)?.let(tab::setText)
            adapter.getTabIcon(position)?.let(tab::setIcon)
        }.attach()
    }

    private fun setupOptionsMenu() {
        val menuHost: MenuHost = requireActivity()

        // Tied to the view lifecycle with RESUMED, so the menu is shown only while the view is
        // resumed and is removed when the view is destroyed.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_contact, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.search_view -> {
                        onSearchMenuItem()
                        true
                    }
                    // Only search counts as handled; other items pass on.
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Subclasses may override this; the base version adds the faxes contact mode only for a
     * FaxesContactsFragment.
     */
    protected open fun onSearchMenuItem() {
        val intent = Intent(requireContext(), SearchContactsActivity::class.java)

        if (this is FaxesContactsFragment) {
            intent.putExtra("contact_mode_id_extra", SelectContactsActivity.ContactMode.FAXES.name)
        }

        openSearchContactsContract.launch(intent)
    }

    private fun logSelectedFragment(tab: ContactsTab) {
        // Tabs with no cslLog value are not logged.
        tab.cslLog?.also { loggerManager.logCSLEventUIView(it) }
    }

    private fun hideKeyboardIfNeeded(tab: ContactsTab) {
        // The personal tab keeps the keyboard; for every other tab it is hidden through the root
        // view's window token, and nothing happens once the view is gone.
        if (tab is ContactsTab.PersonalTab) return
        view?.let { SystemUtils.hideKeyboard(it.rootView.windowToken, activity) }
    }

    open fun onPageSelected() {
        currentTab?.let {
            hideKeyboardIfNeeded(it)
            logSelectedFragment(it)
        }
    }

    abstract fun fillTabs(isRegus: Boolean, isSharedContactsAvailable: Boolean): List<ContactsTab>

    /**
     * Only page selection matters here; scroll callbacks are left empty.
     */
    private val mPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            // currentTab is updated before the open hook runs, so overrides of onPageSelected see
            // the new tab.
            currentTab = adapter.getTab(position)
            onPageSelected()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Registered as a property initializer because an activity-result launcher must be registered
     * before the fragment is created.
     */
    private val openSearchContactsContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            @Suppress("DEPRECATION")
            val contact = activityResult.data?.getParcelableExtra<Contact>(CONTACT_EXTRA)
            contact?.also {
                val bundle = bundleOf(CONTACT_EXTRA to contact)
                // Set on the activity's fragment manager, so only listeners registered there under
                // this key receive the chosen contact.
                requireActivity().supportFragmentManager.setFragmentResult("nav_on_contact_selected", bundle)
            }
        }
    }

    companion object {
        const val CONTACT_EXTRA = "contact_extra"
    }
}
