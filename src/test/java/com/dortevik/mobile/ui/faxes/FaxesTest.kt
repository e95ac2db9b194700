/*
 * Robolectric tests that drive the faxes screen through the app's own UI against the server stubs.
 * Each test reaches Home through LoginFlow, opens faxes from the media shortcut, waits on
 * conditions with AppStart.runUntil rather than fixed delays, and then asserts on what shows. The
 * send tests answer the document picker's result by hand, then read the stub outbox and delete
 * what they sent, so a later run again finds a single match. The notification test starts from a
 * push and follows the tap's intent back into Home.
 */
package com.dortevik.mobile.ui.faxes

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.PhoneFiles
import com.dortevik.host.PushHost
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.faxes.v2.FaxesBoxesFragment
import com.dortevik.mobile.ui.faxes.v2.browser.PdfBrowserActivity
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.stubs.server.Pdf
import com.dortevik.stubs.server.ServerFaxes
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The faxes screen: fax boxes, their inbox and sent lists, opening, sending, the new-fax notification. */
@RunWith(RobolectricTestRunner::class)
class FaxesTest {
    /**
     * Runs after every test, so each test starts logged out whatever the last one left behind.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * Texts on screen, collected from the window's whole view tree.
     */
    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** The faxes screen, from the Faxes shortcut of Home's media row. */
    private fun openFaxes(home: Activity): Activity {
        // The shortcut is shown only once Home has loaded, so the test waits for it before
        // tapping.
        assertTrue(AppStart.runUntil { home.findViewById<View>(R.id.faxes)?.isShown == true })
        // The shortcut view itself may carry no click listener, so the tap goes to the first view
        // with one, searched depth first from the shortcut.
        clickable(home.findViewById(R.id.faxes))!!.performClick()
        // The activity the tap started is returned as the faxes screen.
        return LoginFlow.next(home)
    }

    /**
     * Depth-first search for the first view with a click listener, starting at [view] itself; null
     * when nothing in the subtree has one.
     */
    private fun clickable(view: View): View? = when {
        view.hasOnClickListeners() -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it)) }
        else -> null
    }

    /** The list row that shows [text]. */
    private fun row(view: View, text: String): View? {
        // A match is a TextView whose text equals [text] exactly.
        if (view is TextView && view.text.toString() == text) {
            var row: View = view
            // Climbs from the matched text to the view that is a direct child of the RecyclerView,
            // which is the row that takes clicks.
            while (row.parent !is RecyclerView) row = row.parent as View
            return row
        }
        if (view is android.view.ViewGroup) {
            // Otherwise searches the children in order and returns the first row found; a view
            // that is neither a match nor a group yields null.
            return (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        }
        return null
    }

    /**
     * The FAXES_SEND_UI toggle is on for the whole test body through LoginFlow.withFeature.
     */
    @Test
    fun theUsersBoxListsItsFaxesAndAFaxOpensPageByPage() = LoginFlow.withFeature(Feature.FAXES_SEND_UI) {
        val faxes = openFaxes(LoginFlow.toHome())
        // The inbox lists the senders from the user's own box; the check waits until all three are
        // present.
        assertTrue(AppStart.runUntil { texts(faxes).containsAll(listOf("Personal", "Bayside Imaging", "Coastal Dental Lab")) })
        // The shared box's fax is not in the user's box.
        assertFalse("Northshore Insurance" in texts(faxes))

        // Tab index 1 is the sent list; its expected entries show, and one entry stays absent.
        faxes.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertTrue(AppStart.runUntil { texts(faxes).containsAll(listOf("Harborview Pharmacy", "Seaport Orthodontics")) })
        assertFalse("Mystic Billing" in texts(faxes))

        // Back on the inbox, the test waits for the row to exist before clicking it, since the
        // list may still be filling.
        faxes.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        assertTrue(AppStart.runUntil { row(faxes.window.decorView, "Bayside Imaging") != null })
        row(faxes.window.decorView, "Bayside Imaging")!!.performClick()
        // Opening a fax starts the PDF browser, whose title is the fax's sender.
        val browser = LoginFlow.next(faxes) as PdfBrowserActivity
        assertEquals("Bayside Imaging", (browser as AppCompatActivity).supportActionBar!!.title)
        // The page is drawn into the ImageView as a bitmap, so the test waits until the drawable
        // is a BitmapDrawable.
        assertTrue(AppStart.runUntil { browser.findViewById<ImageView>(R.id.pdf_page).drawable is BitmapDrawable })
        val page = (browser.findViewById<ImageView>(R.id.pdf_page).drawable as BitmapDrawable).bitmap
        assertEquals(612 to 792, page.width to page.height)
        // Two pages: the first can go on, not back; the second back only.
        assertTrue(browser.findViewById<View>(R.id.pdf_next).isEnabled)
        assertFalse(browser.findViewById<View>(R.id.pdf_previous).isEnabled)
        // Moving to the last page flips both buttons: previous turns on and next turns off.
        browser.findViewById<View>(R.id.pdf_next).performClick()
        assertTrue(AppStart.runUntil { browser.findViewById<View>(R.id.pdf_previous).isEnabled })
        assertFalse(browser.findViewById<View>(R.id.pdf_next).isEnabled)
    }

    @Test
    fun aFaxWithACoverPageGoesOutFromTheUsersBoxAndShowsAsSent() = LoginFlow.withFeature(Feature.FAXES_SEND_UI) {
        // The send flow reads the picked documents, so the read-media permissions are granted on
        // the shadow application before the screen opens.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionsChecker.getReadMediaPermissions())
        val faxes = openFaxes(LoginFlow.toHome())
        // The floating action button starts the send screen.
        assertTrue(AppStart.runUntil { faxes.findViewById<View>(R.id.fab).isShown })
        faxes.findViewById<View>(R.id.fab).performClick()
        val send = LoginFlow.next(faxes)

        // The document picker opens at once; the user picks a one-page PDF.
        val document = PhoneFiles.add("treatment-plan.pdf", Pdf.make(listOf(Pdf.Page(612, 792, listOf("Treatment plan")))))
        // The picker was started for a result; the test answers that same request with RESULT_OK
        // and the new file's URI, as a picker would.
        val picker = shadowOf(send).nextStartedActivityForResult
        shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        // The attachment counter reads 1 once the document is taken.
        assertTrue(AppStart.runUntil { send.findViewById<TextView>(R.id.counter_attached_files).text.toString() == "1" })
        // A lambda, so the menu item is looked up afresh at each check instead of holding a stale
        // one.
        val sendItem = { shadowOf(send).optionsMenu.findItem(R.id.action_send_fax) }
        // Without a number the form does not send.
        assertFalse(sendItem().isEnabled)

        // Typing the number makes the contact search list a match, and picking it sets the
        // recipient.
        send.findViewById<EditText>(R.id.contact_search_view).setText("+1 617 555 7808")
        val matches = send.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(AppStart.runUntil { matches.childCount > 0 })
        matches.getChildAt(0).performClick()
        send.findViewById<View>(R.id.btn_cover_page).performClick()
        // The cover page takes its message once its notes have loaded; the counter then counts it.
        val message = "Please confirm the appointment."
        // The notes field is set again on each try, so a set made before the notes loaded does not
        // leave the field empty; the counter beginning with the message length, 31 here, shows the
        // text took.
        assertTrue(AppStart.runUntil {
            send.findViewById<EditText>(R.id.cover_page_notes).setText(message)
            send.findViewById<TextView>(R.id.cover_page_notes_counter).text.startsWith("${message.length}")
        })
        assertTrue(AppStart.runUntil { sendItem().isEnabled })
        shadowOf(send).clickMenuItem(R.id.action_send_fax)
        // Sending ends by finishing the send screen; the wait gets a longer 30-second limit.
        assertTrue(AppStart.runUntil(30_000) { send.isFinishing })

        // The stub outbox holds the number as digits after a plus, so "+1 617 555 7808" as typed
        // is found as "+16175557808"; single fails on no match or on several.
        val sent = ServerFaxes.faxes("outbox").single { it.get("to_number").asString == "+16175557808" }
        // The finally deletes the sent fax from the stub server even when an assertion fails,
        // which keeps the single match above possible on the next run.
        try {
            // The cover page and the document's page, from the user's own number.
            assertEquals(2, sent.get("pages").asInt)
            assertEquals("+16175550109", sent.get("from_number").asString)
            faxes.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
            // The sent list may format numbers, so the check keeps only digits and matches the end
            // of the number.
            assertTrue(AppStart.runUntil { texts(faxes).any { it.filter(Char::isDigit).endsWith("6175557808") } })
        } finally {
            ServerFaxes.delete(sent.get("id").asString)
        }
    }

    @Test
    fun aFaxWithoutACoverPageGoesOutWithTheDocumentsPages() = LoginFlow.withFeature(Feature.FAXES_SEND_UI) {
        // Same grant as in the cover-page test, needed before the picker's result is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionsChecker.getReadMediaPermissions())
        val faxes = openFaxes(LoginFlow.toHome())
        assertTrue(AppStart.runUntil { faxes.findViewById<View>(R.id.fab).isShown })
        faxes.findViewById<View>(R.id.fab).performClick()
        val send = LoginFlow.next(faxes)

        // The user picks two PDFs of 2 pages and 1 page, and leaves the cover page off.
        val referral = PhoneFiles.add("referral.pdf", Pdf.make(listOf(Pdf.Page(612, 792, listOf("Referral")), Pdf.Page(612, 792, listOf("History")))))
        val xray = PhoneFiles.add("x-ray.pdf", Pdf.make(listOf(Pdf.Page(612, 792, listOf("X-ray")))))
        // Two picked files come back as ClipData with one item per URI, as a multi-select picker
        // returns them; the intent itself has no data.
        val picked = Intent().apply { clipData = ClipData.newRawUri(null, referral).apply { addItem(ClipData.Item(xray)) } }
        shadowOf(send).receiveResult(shadowOf(send).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        // The counter counts files, 2, not their 3 pages.
        assertTrue(AppStart.runUntil { send.findViewById<TextView>(R.id.counter_attached_files).text.toString() == "2" })
        send.findViewById<EditText>(R.id.contact_search_view).setText("(508) 555-0143")
        val matches = send.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(AppStart.runUntil { matches.childCount > 0 })
        matches.getChildAt(0).performClick()
        assertTrue(AppStart.runUntil { shadowOf(send).optionsMenu.findItem(R.id.action_send_fax).isEnabled })
        shadowOf(send).clickMenuItem(R.id.action_send_fax)
        assertTrue(AppStart.runUntil(30_000) { send.isFinishing })

        // Only the trailing digits are matched, so "(508) 555-0143" is found whatever prefix it
        // gets.
        val sent = ServerFaxes.faxes("outbox").single { it.get("to_number").asString.endsWith("5085550143") }
        try {
            // No cover page: the documents' 2 + 1 pages make 3.
            assertEquals(3, sent.get("pages").asInt)
        } finally {
            ServerFaxes.delete(sent.get("id").asString)
        }
    }

    @Test
    fun anInboundFaxPushPostsANotificationThatOpensTheFaxes() {
        // Logged in and on Home before the push arrives.
        LoginFlow.toHome()
        // A push payload of the inbound_fax category, delivered as the push host would.
        PushHost.deliver(mapOf("category" to "inbound_fax", "fax_id" to "fa0000000000000000000000000000i1",
            "pages" to "2", "remote_number" to "+16175557201"))
        val app = RuntimeEnvironment.getApplication()
        val title = app.getString(R.string.FaxesNotificationNewTitle)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is found by its title string, once it has been posted.
        assertTrue(AppStart.runUntil { notifications.allNotifications.any { shadowOf(it).contentTitle == title } })
        // The tap's PendingIntent is read back through its shadow to get the intent it would
        // start.
        val tap = shadowOf(notifications.allNotifications.single { shadowOf(it).contentTitle == title }.contentIntent).savedIntent
        // That intent carries the real destination as an extra: Home, with the inbound-fax action
        // and the pushed fax id.
        val target = tap.getParcelableExtra<Intent>("EXTRA_TARGET_INTENT")!!
        assertEquals(HomeActivity::class.java.name, target.component!!.className)
        assertEquals("com.voxter.mobile.VIEW_INBOUND_FAX_ACTION", target.action)
        assertEquals("fa0000000000000000000000000000i1", target.getStringExtra("fax_id"))

        // The tap clears the app's task and starts the notification's screen, which passes the
        // target on to Home.
        AppStart.closeScreens()
        // Starts the activity named in the tap's intent with that intent, as the system would
        // after the tap.
        val start = Robolectric.buildActivity(Class.forName(tap.component!!.className).asSubclass(Activity::class.java), tap).setup()
        try {
            // That activity leads on to Home; any permission screens on the way are skipped.
            val home = LoginFlow.skipPermissions(LoginFlow.next(start.get())) as FragmentActivity
            val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            // Home's navigation ends on the fax boxes screen, whose boxes then load.
            assertTrue(AppStart.runUntil { host.childFragmentManager.primaryNavigationFragment is FaxesBoxesFragment })
            assertTrue(AppStart.runUntil { texts(home).containsAll(listOf("Bayside Imaging", "Coastal Dental Lab")) })
        } finally {
            // The started activity is closed even if the checks fail.
            start.close()
        }
    }
}
