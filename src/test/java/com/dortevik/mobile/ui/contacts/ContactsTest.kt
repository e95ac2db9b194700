/*
 * Drives Home's Contacts tab under Robolectric against a stub server and checks what each sub-tab
 * page shows. The helpers reach the tab's fragment through the navigation host's primary fragment
 * and gather a page's texts by the page's fragment type, so tests assert on text, not on view ids.
 * Tests needing the phone book feature run inside LoginFlow.withFeature; those that change the
 * server's books or users run inside keepingPhoneBooks or set them back in finally.
 * AppStart.runUntil polls through the asynchronous loads before each check.
 */
package com.dortevik.mobile.ui.contacts

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import android.widget.ListView
import android.widget.TextView
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.test.platform.app.InstrumentationRegistry
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.host.AppStart
import com.dortevik.host.HostContacts
import com.dortevik.host.LoginFlow
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.company.view.CompanyFragment
import com.dortevik.mobile.ui.contacts.search.SearchContactsActivity
import com.dortevik.mobile.ui.favorites.FavoritesFragment
import com.dortevik.mobile.ui.sharedcontacts.view.SharedContactsFragment
import com.dortevik.stubs.server.ServerAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The Contacts tab: its sub-tabs, the company directory, personal and shared contacts, favorites, search. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * Runs after every test, even a failed one, so the next one starts signed out.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    private fun contactsTab(home: Activity): UnitedContactsFragment {
        // The Contacts tab is the host's primary fragment only once openContacts has selected it;
        // before that the cast fails.
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as UnitedContactsFragment
    }

    /** The texts that the sub-tab page of type [T] shows. */
    private inline fun <reified T : Fragment> page(home: Activity): List<String> =
        contactsTab(home).childFragmentManager.fragments.filterIsInstance<T>().first().view?.let { AppStart.visibleTexts(it) }.orEmpty()

    private fun tabTitles(home: Activity): List<String?> {
        // Titles in tab order; a tab that shows only an icon gives null.
        val tabs = contactsTab(home).requireView().findViewById<TabLayout>(R.id.tabs)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text?.toString() }
    }

    /** Home's Contacts tab once its company directory shows. */
    private fun openContacts(): Activity {
        val home = LoginFlow.toHome()
        // Selecting the bottom item switches tabs; the check's message dumps the window's texts if
        // the directory never loads.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.contacts
        check(AppStart.runUntil { "Chloe Park" in page<CompanyFragment>(home) }) { AppStart.visibleTexts(home.window.decorView).toString() }
        return home
    }

    /** Taps the contacts screen's plus button and the popup's item [title]. */
    private fun fabItem(home: Activity, title: String) {
        // The plus button opens a popup window, found as the application's latest one; the item is
        // found by its text in that popup's content and the first match clicked.
        home.findViewById<View>(R.id.fab).performClick()
        check(AppStart.runUntil(5_000) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true })
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        ArrayList<View>().also { popup.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }.first().performClick()
    }

    @Test
    fun theTabShowsSharedAndTheCompanyBookWhereTheBooksAllowIt() = LoginFlow.withFeature(Feature.PHONE_BOOK_CONTACTS) {
        val home = openContacts()
        // Favorites shows as a star only, beside Shared.
        assertEquals(listOf(null, "Company", "Shared", "Personal"), tabTitles(home))
        // The company directory is the company book, with its entries that are no user's.
        assertTrue(AppStart.runUntil { page<CompanyFragment>(home).containsAll(listOf("Ben Ortiz", "Conference room", "110")) })
    }

    @Test
    fun theCompanyDirectoryListsTheAccountsUsers() {
        val home = openContacts()
        // Without the phone book feature the first tab has a Favorites title and there is no
        // Shared tab.
        assertEquals(listOf("Favorites", "Company", "Personal"), tabTitles(home))
        val users = page<CompanyFragment>(home)
        assertTrue(users.containsAll(listOf("Ben Ortiz", "102", "Chloe Park", "103")))
        // The user's own extension is left out; the company book is not read.
        assertFalse("Ada Morgan" in users || "Conference room" in users)
    }

    @Test
    fun aFavoriteIsAddedFromTheDirectoryAndRemoved() {
        val home = openContacts()
        assertTrue("No favorites yet" in page<FavoritesFragment>(home))
        fabItem(home, "Add to favorites")
        val select = LoginFlow.next(home)
        check(AppStart.runUntil { "Ben Ortiz" in AppStart.visibleTexts(select.window.decorView) })
        rowShowing(select.window.decorView, "Ben Ortiz").performClick()
        // The selection screen finishes with its result, which Robolectric does not return to Home
        // by itself; the next line hands Home the result code and data as the reply to the select
        // intent.
        assertTrue(AppStart.runUntil(5_000) { select.isFinishing })
        shadowOf(home).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertTrue(AppStart.runUntil { "Ben Ortiz" in page<FavoritesFragment>(home) })
        // Removed with a long press and the selection's delete.
        rowShowing(home.window.decorView, "Ben Ortiz").performLongClick()
        // The condition is never true; the call only gives the action mode time to start.
        AppStart.runUntil(2_000) { false }
        val favorites = contactsTab(home).childFragmentManager.fragments.filterIsInstance<FavoritesFragment>().first()
        // The mode is read from the fragment's mActionMode field by reflection, and its delete
        // item handed straight to onActionItemClicked.
        val mode = FavoritesFragment::class.java.getDeclaredField("mActionMode").apply { isAccessible = true }.get(favorites) as android.view.ActionMode
        favorites.onActionItemClicked(mode, mode.menu.findItem(R.id.action_delete))
        assertTrue(AppStart.runUntil { "No favorites yet" in page<FavoritesFragment>(home) })
    }

    @Test
    fun searchFindsByNameAndByNumber() {
        val home = openContacts()
        shadowOf(home).clickMenuItem(R.id.search_view)
        // The search item opens SearchContactsActivity, and the query field is the search view in
        // that screen's options menu.
        val search = LoginFlow.next(home) as SearchContactsActivity
        val field = shadowOf(search).optionsMenu.findItem(R.id.search_view).actionView as SearchView
        val texts = { AppStart.visibleTexts(search.findViewById(android.R.id.content)) }
        // Submit is false, so the list filters as typing does; each query checks a match and a
        // miss, by name, then by extension, then with no match at all.
        field.setQuery("chlo", false)
        assertTrue(AppStart.runUntil { "Chloe Park" in texts() && "Ben Ortiz" !in texts() })
        field.setQuery("102", false)
        assertTrue(AppStart.runUntil { "Ben Ortiz" in texts() && "Chloe Park" !in texts() })
        field.setQuery("zzqx", false)
        assertTrue(AppStart.runUntil { "No results" in texts() })
    }

    @Test
    fun personalContactsShowOnceAccessIsGiven() {
        // The handle is kept so a contact can be added on the phone later in the test.
        val phone = HostContacts.install()
        val home = openContacts()
        assertTrue("Allow access" in page<ContactsFragment>(home))
        val app = RuntimeEnvironment.getApplication()
        // The tap makes the app ask; granting in the shadow and then calling
        // onRequestPermissionsResult with every result granted plays the system dialog's answer.
        rowlessClick(home, "Allow access")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val asked = shadowOf(home).lastRequestedPermission
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(AppStart.runUntil { page<ContactsFragment>(home).containsAll(listOf("Marco Diaz", "Lena Brooks", "Priya Shah")) })
        // A contact added on the phone shows through the app's observer.
        phone.add("Omar Haddad", "+16175550190")
        assertTrue(AppStart.runUntil { "Omar Haddad" in page<ContactsFragment>(home) })
    }

    private fun rowlessClick(home: Activity, text: String) {
        // findViewsWithText matches text anywhere in a view, case-insensitive, and the first shown
        // match is clicked; unlike rowShowing it needs no list row.
        val found = ArrayList<View>()
        home.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it.isShown }.performClick()
    }

    @Test
    fun sharedContactsListTheSharedBook() = LoginFlow.withFeature(Feature.PHONE_BOOK_CONTACTS) {
        val home = openContacts()
        assertTrue(AppStart.runUntil { page<SharedContactsFragment>(home).containsAll(listOf("Bayside Imaging", "Coastal Dental Lab")) })
    }

    @Test
    fun aNumberOfAPersonalContactIsAddedToSharedFromItsDetails() = LoginFlow.withFeature(Feature.PHONE_BOOK_CONTACTS) {
        // The shared book is changed below, so the test runs inside keepingPhoneBooks.
        ServerAccount.keepingPhoneBooks {
            HostContacts.install()
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
            val home = openContacts()
            check(AppStart.runUntil { "Marco Diaz" in page<ContactsFragment>(home) })
            // Only rows now laid out are searched; the item click passes 0 as the row id.
            val list = home.findViewById<ListView>(R.id.personal_contacts_list_view)
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Marco Diaz" in AppStart.visibleTexts(it) }
            list.performItemClick(row, list.getPositionForView(row), 0)
            val details = LoginFlow.next(home)
            // The clickable child is the one with a listener; the popup's item is invoked through
            // the click listener Robolectric records for the menu.
            val more = details.findViewById<ViewGroup>(R.id.more_option)
            (0 until more.childCount).map { more.getChildAt(it) }.first { it.hasOnClickListeners() }.performClick()
            check(AppStart.runUntil(5_000) { ShadowPopupMenu.getLatestPopupMenu() != null })
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_add_to_shared_contacts))
            check(AppStart.runUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val add = LoginFlow.next(details)
            rowShowing(add.window.decorView, "+1 617-555-0142").performClick()
            // The add button is polled until it is enabled after the number row is tapped.
            check(AppStart.runUntil(5_000) { add.findViewById<View>(R.id.add_button).isEnabled })
            add.findViewById<View>(R.id.add_button).performClick()
            assertTrue(AppStart.runUntil { add.isFinishing })
            // Only digits are compared, so the server's formatting of the number does not matter;
            // exactly one number is expected for the contact.
            assertEquals(listOf("16175550142"), ServerAccount.sharedBook()["Marco Diaz"]?.map { n -> n.filter(Char::isDigit) })
            assertTrue(AppStart.runUntil { "Marco Diaz" in page<SharedContactsFragment>(home) })
        }
    }

    @Test
    fun aUserRenamedOnTheServerShowsWhenTheAppComesBack() {
        val home = openContacts()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val userId = ServerAccount.userId("102")
        try {
            ServerAccount.renameUser(userId, "Benjamin")
            // The lifecycle is driven by hand: paused and stopped, the page still shows the old
            // name after a wait, and only restart and resume bring the new one.
            instrumentation.callActivityOnPause(home)
            instrumentation.callActivityOnStop(home)
            AppStart.runUntil(3_000) { false }
            assertTrue("Ben Ortiz" in page<CompanyFragment>(home))
            instrumentation.callActivityOnRestart(home)
            instrumentation.callActivityOnStart(home)
            instrumentation.callActivityOnResume(home)
            assertTrue(AppStart.runUntil { "Benjamin Ortiz" in page<CompanyFragment>(home) })
        } finally {
            // Sets the server's name back for the tests that follow.
            ServerAccount.renameUser(userId, "Ben")
        }
    }
}
