/*
 * Robolectric tests that go from a signed-in Home screen to a contact's details screen, either
 * through a call log row or through the Contacts tab. They check what the screen's number buttons,
 * option badges and popup menus do: texts that appear, intents started, the server's block list
 * and chat channels, and a stored preference. Views and server data load asynchronously, so every
 * check polls with AppStart.runUntil instead of asserting at once. Each test starts with
 * permissions granted and ends logged out. Tests that change server state undo it in a finally
 * block or inside ServerChat.restoring, so later tests see the seeded data.
 */
package com.dortevik.mobile.v2.contactdetails

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.host.AppStart
import com.dortevik.host.HostContacts
import com.dortevik.host.LoginFlow
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.chat.ChatThreadActivity
import com.dortevik.mobile.ui.faxes.v2.sending.SendFaxActivity
import com.dortevik.mobile.ui.recording.player.RecordingPlayerFragment
import com.dortevik.mobile.utilities.getNumber
import com.dortevik.mobile.v2.blocklist.view.SelectBlockNumbersActivity
import com.dortevik.mobile.v2.recent.RecentsScreen
import com.dortevik.stubs.server.ServerAccount
import com.dortevik.stubs.server.ServerChat
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Contact details reached from the call log, their actions, the block list and the Contacts app. */
@RunWith(RobolectricTestRunner::class)
class ContactDetailsTest {
    /**
     * Runs before each test. The spread passes every mandatory VoIP permission together with the
     * two contacts permissions as one vararg list, so the tests that read device contacts find
     * access already granted.
     */
    @Before
    fun grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            *PermissionsChecker.getVoipCallMandatoryPermissions(),
            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
    }

    /**
     * Runs after each test, so the next test signs in again through LoginFlow.toHome and starts
     * from the same place.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * Texts of every shown view under the window. Tests check whether a text is in it and print
     * the whole list as the failure message.
     */
    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /**
     * The contact's name is the collapsing toolbar's title. toString turns the CharSequence into a
     * string so it can be compared with a plain string.
     */
    private fun title(details: Activity) = details.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title.toString()

    /**
     * Only position 0 is read. The !! throws if that row is not laid out yet, so callers first
     * wait for the screen's content.
     */
    private fun numberRow(details: Activity): View =
        details.findViewById<RecyclerView>(R.id.recyclerViewNumbers).findViewHolderForAdapterPosition(0)!!.itemView

    /** The button [id] of the first number row that shows it. */
    private fun numberButton(details: Activity, id: Int): View? {
        // Walks the positions from 0 until itemCount and returns the first laid-out row whose [id]
        // view is shown. Rows that are not bound give null and are skipped. A null adapter counts
        // as zero rows, so the result is null, and callers poll until it is not.
        val list = details.findViewById<RecyclerView>(R.id.recyclerViewNumbers)
        return (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
            list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<View>(id)?.takeIf { it.isShown }
        }
    }

    /**
     * Each option is a container, and the click goes to the badge_button inside it.
     */
    private fun option(details: Activity, id: Int) =
        details.findViewById<View>(id).findViewById<View>(R.id.badge_button).performClick()

    /** Picks [item] in the popup menu that the last tap opened. */
    private fun pick(item: Int) {
        // Waits up to 2000 ms for the shadow to record a popup. The listener is then called with
        // the menu item directly, which is the path a tap on that item takes.
        AppStart.runUntil(2_000) { ShadowPopupMenu.getLatestPopupMenu() != null }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /** Opens the details of the phone's contact [name] from the Contacts tab's Personal sub-tab. */
    private fun openDeviceContact(name: String): Activity {
        // Device contacts are listed under the Contacts tab's "Personal" sub-tab.
        val home = LoginFlow.toHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.contacts
        // The TabLayout belongs to the Contacts page, which appears only after the bottom
        // navigation switches to it, so the code waits for it.
        check(AppStart.runUntil { home.findViewById<TabLayout>(R.id.tabs) != null })
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Personal" }.select()
        // Both lambdas query again on each call, because the list and its children change as
        // contacts load. Only attached children, the rows on screen, are searched.
        val list = { home.findViewById<ListView>(R.id.personal_contacts_list_view) }
        val row = { list()?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { name in AppStart.visibleTexts(it) } } }
        // On timeout, the message lists what the Home screen showed.
        check(AppStart.runUntil { row() != null }) { texts(home).toString() }
        // The click passes the row's adapter position, as a tap on a list item does.
        list().performItemClick(row(), list().getPositionForView(row()), 0)
        // The screen that the click started.
        return LoginFlow.next(home)
    }

    @Test
    fun aCompanyContactIsCalledAndMadeAFavorite() {
        val home = LoginFlow.toHome()
        val details = RecentsScreen.openDetails(home, "14 Dec Ben Ortiz")
        // Both the name and the extension "102" must show before the rows are read.
        assertTrue(AppStart.runUntil { title(details) == "Ben Ortiz" && "102" in texts(details) })
        assertTrue(texts(details).toString(), texts(details).containsAll(listOf("Company", "Extension")))

        // The favorite badge toggles. The first tap adds the contact and the second removes it,
        // and each tap is confirmed by its own text.
        option(details, R.id.favorite_option)
        assertTrue(AppStart.runUntil { "Added to favorites" in texts(details) })
        option(details, R.id.favorite_option)
        assertTrue(AppStart.runUntil { "Removed from favorites" in texts(details) })

        // Calls the first number row. The call is confirmed by the number the preference manager
        // stores, not by a call screen.
        numberRow(details).findViewById<View>(R.id.call_btn).performClick()
        val preferences = ServiceManager.getInstance().getManager("preference") as IPreferenceManager
        assertTrue(AppStart.runUntil { preferences.getString("last_called_number", null) == "102" })
    }

    @Test
    fun aCompanyContactsFaxNumberOpensTheFaxScreenWithIt() {
        val home = LoginFlow.toHome()
        // The company's numbers come with the account's settings that Home fetches; the Contacts
        // tab's directory reads them as it opens.
        val account = ServiceManager.getInstance().getManager("account") as AccountManager
        // Waits until the account's settings hold the fax number in its stored form,
        // "+16175550111", before the Contacts tab opens.
        check(AppStart.runUntil { account.phoneNumbersLocal.any { it.isFaxNumber && it.phoneNumber == "+16175550111" } })
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.contacts
        // rowShowing throws while no row shows the name. runCatching turns that into a condition
        // the poll can retry.
        check(AppStart.runUntil { runCatching { rowShowing(home.window.decorView, "Ben Ortiz") }.isSuccess })
        rowShowing(home.window.decorView, "Ben Ortiz").performClick()
        val details = LoginFlow.next(home)
        assertTrue(texts(details).toString(), AppStart.runUntil { numberButton(details, R.id.fax_btn) != null })
        // The screen shows the number formatted as "+1 617-555-0111", while the Contact extra
        // checked below holds "+16175550111".
        assertTrue(texts(details).toString(), "+1 617-555-0111" in texts(details))
        numberButton(details, R.id.fax_btn)!!.performClick()
        // peek leaves the intent in the queue; nextStartedActivity then takes it.
        assertTrue(AppStart.runUntil { shadowOf(details).peekNextStartedActivity() != null })
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(SendFaxActivity::class.java.name, intent.component?.className)
        assertEquals("+16175550111", intent.getParcelableExtra<Contact>(SendFaxActivity.EXTRA_CONTACT)?.getNumber())
    }

    @Test
    fun aNumberFromTheCallLogShowsItsCallsAndOpensItsMessages() {
        // The number's Message button shows when the user's messaging is on.
        ServerAccount.setMobileFeature("sms_enabled", true)
        // The finally block turns messaging back off even when an assertion fails.
        try {
            val home = LoginFlow.toHome()
            val details = RecentsScreen.openDetails(home, "14 Dec Wharf Street Pharmacy")
            assertTrue(AppStart.runUntil { "+1 617-555-0188" in texts(details) })
            assertTrue(texts(details).toString(), texts(details).containsAll(listOf("Wharf Street Pharmacy", "9:10 AM", "Missed call")))
            assertTrue(AppStart.runUntil { numberButton(details, R.id.message_btn) != null })
            numberButton(details, R.id.message_btn)!!.performClick()
            // Only the action of the started intent is checked, not its target.
            assertTrue(AppStart.runUntil { shadowOf(details).peekNextStartedActivity()?.action == "com.voxter.mobile.VIEW_MESSAGING" })
        } finally {
            ServerAccount.setMobileFeature("sms_enabled", false)
        }
    }

    @Test
    fun aRecordedCallOpensItsRecordingInThePlayer() {
        val home = LoginFlow.toHome()
        // The cast gives access to supportFragmentManager, which holds the player fragment.
        val details = RecentsScreen.openDetails(home, "12 Dec Marco Diaz") as FragmentActivity
        val calls = details.findViewById<RecyclerView>(R.id.callsRecyclerView)
        // Waits for the first call of the row to be laid out before tapping it.
        assertTrue(AppStart.runUntil { calls.findViewHolderForAdapterPosition(0) != null })
        calls.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(AppStart.runUntil { details.supportFragmentManager.findFragmentByTag("player_fragment_tag") is RecordingPlayerFragment })
    }

    @Test
    fun addingANumberToANewOrAnExistingDeviceContactOpensTheContactsApp() {
        val home = LoginFlow.toHome()
        val details = RecentsScreen.openDetails(home, "14 Dec Wharf Street Pharmacy")
        option(details, R.id.add_contact_option)
        // "Create new" starts an insert of a raw contact. Its phone extra is the number in its
        // stored form, not the formatted "+1 617-555-0188" that the screen shows.
        pick(R.id.menu_create_new_contacts)
        assertTrue(AppStart.runUntil { shadowOf(details).peekNextStartedActivity() != null })
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, intent.type)
        assertEquals("+16175550188", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE))

        // Or to a contact that the user picks in the Contacts app.
        option(details, R.id.add_contact_option)
        // The same badge opened again, this time taking the menu's other item.
        pick(R.id.menu_add_to_existing_contact)
        assertTrue(AppStart.runUntil { shadowOf(details).peekNextStartedActivity() != null })
        val existing = shadowOf(details).nextStartedActivity
        // Action and type are compared as a pair, so one assertion covers both.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT to ContactsContract.Contacts.CONTENT_ITEM_TYPE, existing.action to existing.type)
        assertEquals("+16175550188", existing.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun aBlockedNumberIsKeptByTheServerAndUnblocked() {
        // The number of the Wharf Street Pharmacy row, in the form the server's list keys it.
        val number = "+16175550188"
        val home = LoginFlow.toHome()
        try {
            // A var, because the screen is opened a second time below.
            var details = RecentsScreen.openDetails(home, "14 Dec Wharf Street Pharmacy")
            option(details, R.id.more_option)
            pick(R.id.menu_add_to_blocklist)
            assertTrue(AppStart.runUntil { "Added to the block list" in texts(details) })
            // The block is checked on the server's list, not only by the confirmation text.
            assertTrue(number in ServerAccount.blockedNumbers())

            // Opened again, the number shows as blocked; unblocking takes it off the server's list.
            details.finish()
            details = RecentsScreen.openDetails(home, "14 Dec Wharf Street Pharmacy")
            assertTrue(AppStart.runUntil { "Blocked" in texts(details) })
            option(details, R.id.more_option)
            pick(R.id.menu_unblock)
            assertTrue(AppStart.runUntil { "Removed from the block list" in texts(details) })
            assertTrue(number !in ServerAccount.blockedNumbers())
        } finally {
            // Runs even when an assertion fails, so the number does not stay blocked for later
            // tests.
            ServerAccount.unblock(number)
        }
    }

    @Test
    fun aDeviceContactShowsItsNameAndNumbers() {
        // Adds a device contact with two numbers. Two numbers are needed for the picker in the
        // blocking test.
        HostContacts.install().add("Nina Cole", "+16175550191", "+16175550192")
        val details = openDeviceContact("Nina Cole")
        // Waits for the title and the second number, then checks the first.
        assertTrue(AppStart.runUntil { title(details) == "Nina Cole" && "+1 617-555-0192" in texts(details) })
        assertTrue(texts(details).toString(), "+1 617-555-0191" in texts(details))
    }

    @Test
    fun editingADeviceContactOpensItInTheContactsApp() {
        // Installs the host contacts only. Lena Brooks is already among them.
        HostContacts.install()
        val details = openDeviceContact("Lena Brooks")
        // The edit badge shows only for device contacts, so the test waits until it is shown.
        check(AppStart.runUntil { details.findViewById<View>(R.id.edit_option).isShown })
        option(details, R.id.edit_option)
        assertTrue(AppStart.runUntil { shadowOf(details).peekNextStartedActivity() != null })
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, intent.action)
        // Lena Brooks is the host provider's second contact, with its lookup key.
        assertEquals(ContactsContract.Contacts.getLookupUri(2, "key2"), intent.data)
    }

    @Test
    fun oneOfADeviceContactsNumbersIsPickedAndBlocked() {
        HostContacts.install().add("Nina Cole", "+16175550191", "+16175550192")
        val details = openDeviceContact("Nina Cole")
        try {
            // Waits for the "More" badge to show before tapping it.
            check(AppStart.runUntil { details.findViewById<View>(R.id.more_option).isShown })
            option(details, R.id.more_option)
            pick(R.id.menu_add_to_blocklist)
            // With two numbers, "add to block list" opens a picker. The cast fails if the next
            // screen is anything else.
            val picker = LoginFlow.next(details) as SelectBlockNumbersActivity
            val rows = picker.findViewById<RecyclerView>(R.id.select_numbers_list)
            // Position 1 must be laid out, so both numbers are listed before one is chosen.
            check(AppStart.runUntil { rows.findViewHolderForAdapterPosition(1) != null })
            // Selects only row 0, "+16175550191". The two checks below confirm that the other
            // number stays off the list.
            rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            picker.findViewById<View>(R.id.select_numbers_action).performClick()
            assertTrue(picker.isFinishing)
            // The picker's result code and intent are handed back to the details screen through
            // its shadow. After that, the details screen makes the block request.
            shadowOf(details).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            assertTrue(AppStart.runUntil { "Added to the block list" in texts(details) })
            assertTrue("+16175550191" in ServerAccount.blockedNumbers())
            assertTrue("+16175550192" !in ServerAccount.blockedNumbers())
        } finally {
            // Only the picked number needs taking off the list again.
            ServerAccount.unblock("+16175550191")
        }
    }

    @Test
    fun anExtensionsChatOpensAConversationWithIt() = ServerChat.restoring {
        val home = LoginFlow.toHome()
        // Chat shows once the app has signed in to it.
        check(AppStart.runUntil { home.findViewById<View>(R.id.chats)?.isShown == true })
        val details = RecentsScreen.openDetails(home, "14 Dec Ben Ortiz")
        assertTrue(AppStart.runUntil { numberButton(details, R.id.message_btn) != null })
        numberButton(details, R.id.message_btn)!!.performClick()
        // The Message button of an extension opens a chat thread, not the messaging screen.
        val chat = LoginFlow.next(details)
        assertTrue(chat is ChatThreadActivity)
        // Ben had no conversation with the user: the server now holds one of the two.
        val channelId = chat.intent.getStringExtra(ChatThreadActivity.EXTRA_CHANNEL_ID)!!
        // "101" is the signed-in user's extension and "102" is Ben's, so the channel holds exactly
        // these two members.
        assertEquals(setOf("101", "102"), ServerChat.memberExtensions(channelId))
    }

    @Test
    fun aBlockedNumberIsNotAddedToTheSharedContacts() {
        val number = "+16175550188"
        // The number is blocked on the server before the screen opens, so the details screen shows
        // it as blocked.
        ServerAccount.block(number)
        try {
            val details = RecentsScreen.openDetails(LoginFlow.toHome(), "14 Dec Wharf Street Pharmacy")
            assertTrue(AppStart.runUntil { "Blocked" in texts(details) })
            option(details, R.id.more_option)
            pick(R.id.menu_add_to_shared_contacts)
            // A dialog opens instead of the number being added to the shared contacts.
            assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
                .contains(details.getString(R.string.ContactDetailsAddToSharedContactsBlockedNumberError)))
        } finally {
            // Unblocks the number again even when an assertion fails.
            ServerAccount.unblock(number)
        }
    }
}
