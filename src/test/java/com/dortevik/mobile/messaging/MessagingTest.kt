package com.dortevik.mobile.messaging

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import androidx.test.platform.app.InstrumentationRegistry
import com.dortevik.mobile.ui.settings.notifications.NotificationsPreferencesFragment
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.host.PhoneFiles
import com.dortevik.host.PushHost
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.MessagingNotificationModel
import com.dortevik.mobile.ui.messaging.MediaViewerActivity
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import androidx.appcompat.widget.SearchView
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.models.ContactModel
import androidx.fragment.app.FragmentActivity
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.ThreadMessagesFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dortevik.host.rowShowing
import com.dortevik.host.passVerification
import com.dortevik.host.shownScreen
import com.dortevik.mobile.ui.messaging.verification.sendcode.view.VerificationSendCodeFragment
import com.dortevik.mobile.ui.messaging.v2.threads.view.ThreadsFragmentV2
import com.dortevik.stubs.server.ServerMessaging
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.stubs.server.ServerAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Messaging (SMS/MMS) of the user's SMS box: the conversations, a conversation, sending. */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    @Before
    fun messagingOn() = ServerAccount.setMobileFeature("sms_enabled", true)

    @After
    fun logOut() {
        LoginFlow.logOut()
        ServerAccount.setMobileFeature("sms_enabled", false)
    }

    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** Home's Messages tab, once its conversations show. */
    private fun messages(): Activity {
        val home = LoginFlow.toHome()
        val bar = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(AppStart.runUntil { bar.menu.size() > 3 && bar.menu.getItem(3).title == home.getString(R.string.Messages) })
        assertTrue(AppStart.runUntil {
            (shownScreen(home) is ThreadsFragmentV2 || shownScreen(home) is VerificationSendCodeFragment).also { if (!it) bar.selectedItemId = R.id.messages }
        })
        // The user is verified first, with the code that the server sends (MFA).
        if (shownScreen(home) is VerificationSendCodeFragment) passVerification(home)
        assertTrue(AppStart.runUntil { shownScreen(home) is ThreadsFragmentV2 })
        // The box's number is set up first (the DID selector asks the server for the user's numbers).
        assertTrue(AppStart.runUntil(60_000) { (list(home).adapter?.itemCount ?: 0) > 0 })
        return home
    }

    private fun list(home: Activity) = home.findViewById<RecyclerView>(R.id.threads_list)

    @Test
    fun theConversationListShowsTheBoxsThreads() {
        val home = messages()
        // The newest thread first, with its last message and its one unread message.
        assertTrue(texts(home).toString(), AppStart.runUntil(30_000) { texts(home).contains("Sent to your fax, 2 pages.") })
        assertTrue(AppStart.runUntil { list(home).adapter!!.itemCount == 3 })
        assertTrue(AppStart.runUntil { texts(home).containsAll(listOf("16175557201", "1")) })
    }

    /** The row of the thread list that shows [text], scrolled to. */
    private fun row(home: Activity, text: String): View {
        val list = list(home)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            AppStart.runUntil(300) { false }
            runCatching { return rowShowing(list, text) }
        }
        error("no thread shows $text")
    }

    /** Long-presses the thread showing [text] and takes the action [item] of the selection's action mode. */
    private fun act(home: Activity, text: String, item: Int) {
        row(home, text).performLongClick()
        val field = ThreadsFragmentV2::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
        assertTrue(AppStart.runUntil { field.get(shownScreen(home)!!) != null })
        (field.get(shownScreen(home)!!) as ActionMode).menu.performIdentifierAction(item, 0)
    }

    private fun shows(home: Activity, text: String) = AppStart.runUntil(30_000) { texts(home).contains(text) }

    @Test
    fun aThreadIsMarkedReadPinnedAndDeleted() = ServerMessaging.keeping {
        val home = messages()
        assertTrue(shows(home, "Sent to your fax, 2 pages."))
        // The thread's one unread message is read on the server once the thread is marked read.
        act(home, "Sent to your fax, 2 pages.", R.id.action_mark_as_read)
        assertTrue(AppStart.runUntil { ServerMessaging.message(UNREAD).get("state").asString == "READ" })

        act(home, "Friday at 3 pm works, see you then.", R.id.action_pin_unpin)
        assertTrue(shows(home, home.getString(R.string.NotifyThreadPinned)))
        assertTrue(AppStart.runUntil { row(home, "Friday at 3 pm works, see you then.").findViewById<View>(R.id.pin_icon).isShown })

        // The delete waits out its undo snackbar, then the server drops the thread's messages.
        act(home, "Friday at 3 pm works, see you then.", R.id.action_delete)
        assertTrue(AppStart.runUntil(20_000) { ServerMessaging.message("5a000000000000000000000000000005").has("deleted") })
        assertEquals(2, list(home).adapter!!.itemCount)
    }

    /**
     * Waits until this login's messaging manager has handed the library its listener (a queued job
     * does it, and the list can show before); the library's news would reach no one before that.
     */
    private fun libraryListening() {
        val listeners = Class.forName("com.dortevik.android.asl.managers.MessagingLibraryWrapper")
            .getDeclaredField("sListeners").apply { isAccessible = true }.get(null) as List<*>
        assertTrue(AppStart.runUntil { listeners.isNotEmpty() })
    }

    /**
     * The user pulls the thread list down to refresh it. The layout calls its refresh listener once
     * its spinner's animation has ended on a drawn frame, and the host draws none: the test calls it.
     */
    private fun pullToRefresh(home: Activity) {
        val swiper = home.findViewById<SwipeRefreshLayout>(R.id.threads_swiper)
        assertTrue(AppStart.runUntil { swiper.isEnabled && !swiper.isRefreshing })
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun aThreadDeletedOnTheServerLeavesTheListAtItsNextRefresh() = ServerMessaging.keeping {
        val home = messages()
        assertTrue(shows(home, "Sent to your fax, 2 pages."))
        libraryListening()
        // Another of the user's devices deletes the thread with the unread message.
        ServerMessaging.deleteThread("16175557201")
        pullToRefresh(home)
        assertTrue(texts(home).toString(), AppStart.runUntil(30_000) {
            list(home).adapter!!.itemCount == 2 && !texts(home).contains("Sent to your fax, 2 pages.")
        })
    }

    /** The conversation of the thread tapped in the list. */
    private fun conversation(home: Activity, text: String): Activity {
        assertTrue(texts(home).toString(), shows(home, text))
        row(home, text).performClick()
        return LoginFlow.next(home)
    }

    @Test
    fun aConversationOpensWithItsMessages() = ServerMessaging.keeping {
        val thread = conversation(messages(), "Sent to your fax, 2 pages.")
        assertTrue(texts(thread).toString(), shows(thread, "Your panoramic X-ray images are ready."))
        assertTrue(texts(thread).containsAll(listOf("Thanks, please send them over.", "Sent to your fax, 2 pages.")))
    }

    @Test
    fun aTextSentInAConversationReachesTheServerAndShowsAsSent() = ServerMessaging.keeping {
        val thread = conversation(messages(), "Sent to your fax, 2 pages.")
        assertTrue(shows(thread, "Your panoramic X-ray images are ready."))
        assertEquals(listOf("16175557201"), send(thread, "See you at 4 pm."))
        assertTrue(shows(thread, "See you at 4 pm."))
        assertTrue(showsAsSent(thread) { runCatching { rowShowing(it, "See you at 4 pm.") }.getOrNull() })
    }

    /** Whether the row that [row] finds in the conversation's list turns from "Sending..." to the app's "Sent". */
    private fun showsAsSent(thread: Activity, row: (RecyclerView) -> View?): Boolean {
        val list = thread.findViewById<RecyclerView>(R.id.messages_list)
        return AppStart.runUntil { row(list)?.findViewById<TextView>(R.id.message_state)?.text?.toString() == "Sent" }
    }

    @Test
    fun anIncomingSmsPushPostsItsNotificationAndItsDismissalReachesTheReceiver() = ServerMessaging.keeping {
        val home = messages()
        assertTrue(shows(home, "Sent to your fax, 2 pages."))
        libraryListening()
        ServerMessaging.receive("16175557410", "Running 5 minutes late.")
        PushHost.deliver(mapOf("category" to "messaging", "local_number" to "16175550101"))
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        fun posted() = notifications.allNotifications.firstOrNull { shadowOf(it).contentText?.contains("Running 5 minutes late.") == true }
        assertTrue(AppStart.runUntil { posted() != null })
        // The notification's record goes once the user swipes it away (NotificationDeleteReceiver).
        val storage = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        fun records() = storage.getCollectionFiltered(MessagingNotificationModel(), emptyMap<String, String>())
        assertTrue(records().isNotEmpty())
        posted()!!.deleteIntent.send()
        assertTrue(AppStart.runUntil { records().isEmpty() })
    }

    /** The group conversation, the oldest of the three threads. */
    private fun groupConversation(home: Activity): Activity {
        assertTrue(AppStart.runUntil { list(home).adapter!!.itemCount == 3 })
        list(home).scrollToPosition(2)
        assertTrue(AppStart.runUntil { list(home).findViewHolderForAdapterPosition(2) != null })
        list(home).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        return LoginFlow.next(home)
    }

    @Test
    fun aGroupConversationsDetailsShowItsMembers() {
        val thread = groupConversation(messages())
        assertTrue(AppStart.runUntil { shadowOf(thread).optionsMenu?.findItem(R.id.action_thread_details) != null })
        shadowOf(thread).clickMenuItem(R.id.action_thread_details)
        val details = LoginFlow.next(thread)
        assertTrue(texts(details).toString(), AppStart.runUntil {
            texts(details).let { t -> t.any { "555-7302" in it } && t.any { "555-7520" in it } }
        })
    }

    @Test
    fun aSearchFindsAThreadByItsNumberAndSaysWhenNoneMatches() = LoginFlow.withFeature(Feature.SEARCH_MESSAGES) {
        val home = messages()
        assertTrue(AppStart.runUntil { list(home).adapter!!.itemCount == 3 })
        val item = shadowOf(home).optionsMenu.findItem(R.id.action_search)
        item.expandActionView()
        val search = item.actionView as SearchView
        search.setQuery("(617) 555-7410", false)
        assertTrue(texts(home).toString(), AppStart.runUntil {
            list(home).adapter!!.itemCount == 1 && texts(home).contains("Friday at 3 pm works, see you then.")
        })
        search.setQuery("Nobody", false)
        assertTrue(AppStart.runUntil { !list(home).isShown && texts(home).contains(home.getString(R.string.NoResults)) })
    }

    /** Types [number] into the recipients field of a new conversation and takes its "send to" suggestion. */
    private fun addRecipient(thread: Activity, number: String) {
        val field = thread.findViewById<AutoCompleteTextView>(R.id.remote_number_field)
        field.requestFocus()
        field.text.append(number)
        assertTrue(AppStart.runUntil { (field.adapter.getItem(0) as? ContactModel)?.numbers?.firstOrNull()?.number == number })
        // The host's window opens no drop-down by itself: the test opens the one the typing filled
        // and taps its first row.
        field.showDropDown()
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field) as ListPopupWindow
        assertTrue(AppStart.runUntil { (popup.listView?.childCount ?: 0) > 0 })
        popup.listView!!.let { it.performItemClick(it.getChildAt(0), 0, it.adapter.getItemId(0)) }
        assertTrue(AppStart.runUntil { !popup.isShowing })
    }

    /** Sends [text] from the conversation shown; returns the numbers that the server's message went to. */
    private fun send(thread: Activity, text: String): List<String> {
        assertTrue(AppStart.runUntil { thread.findViewById<View>(R.id.send_btn)?.isShown == true })
        thread.findViewById<EditText>(R.id.compose_message_text).setText(text)
        thread.findViewById<View>(R.id.send_btn).performClick()
        val sent = { ServerMessaging.messages().firstOrNull { it.get("text")?.takeIf { t -> !t.isJsonNull }?.asString == text } }
        assertTrue(AppStart.runUntil { sent() != null })
        return sent()!!.getAsJsonArray("remoteNumbers").map { it.asString }.sorted()
    }

    @Test
    fun aNewAndAGroupConversationStartFromTheFabWithTheirFirstMessage() = ServerMessaging.keeping {
        val home = messages()
        home.findViewById<View>(R.id.fab).performClick()
        // The recipients are the seeded threads' numbers, so that the box keeps its three threads
        // for the other tests once the server's messages are restored.
        val single = LoginFlow.next(home)
        addRecipient(single, "6175557410")
        assertEquals(listOf("16175557410"), send(single, "Your cleaning is booked for Monday."))
        assertTrue(shows(single, "Your cleaning is booked for Monday."))

        home.findViewById<View>(R.id.fab).performClick()
        val group = LoginFlow.next(home)
        assertTrue(AppStart.runUntil { group.findViewById<View>(R.id.start_group_conversation)?.isShown == true })
        group.findViewById<View>(R.id.start_group_conversation).performClick()
        addRecipient(group, "6175557302")
        addRecipient(group, "6175557520")
        assertTrue(AppStart.runUntil { shadowOf(group).optionsMenu?.findItem(R.id.action_confirm)?.isVisible == true })
        shadowOf(group).clickMenuItem(R.id.action_confirm)
        assertEquals(listOf("16175557302", "16175557520"), send(group, "The lab moved the pickup to noon."))
        assertTrue(AppStart.runUntil { (group as FragmentActivity).supportFragmentManager.fragments.any { it is ThreadMessagesFragment } })
    }

    /** The SMS alert switch of the user's box on the notification preferences, once it shows. */
    private fun alertSwitch(home: Activity): SwitchPreference {
        InstrumentationRegistry.getInstrumentation()
            .callActivityOnNewIntent(home, Intent("com.voxter.mobile.VIEW_MSG_PREFERENCES"))
        var switch: SwitchPreference? = null
        assertTrue(AppStart.runUntil {
            val personal = (shownScreen(home) as? NotificationsPreferencesFragment)?.findPreference<PreferenceCategory>("pref_notifications_pesonal")
            switch = personal?.let { c -> (0 until c.preferenceCount).map { c.getPreference(it) } }
                ?.filterIsInstance<SwitchPreference>()?.firstOrNull { it.key.endsWith("_${BOX}_sms") }
            switch != null
        })
        return switch!!
    }

    @Test
    fun aBoxsAlertSettingIsKeptByTheServerAndShownOnReopening() = ServerMessaging.keeping {
        val home = messages()
        val switch = alertSwitch(home)
        assertTrue(switch.isChecked)
        try {
            switch.performClick()
            assertTrue(AppStart.runUntil { !ServerMessaging.alerts(BOX) })
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, Intent("com.voxter.mobile.VIEW_MESSAGING"))
            assertTrue(AppStart.runUntil { shownScreen(home) is ThreadsFragmentV2 })
            assertTrue(AppStart.runUntil { !alertSwitch(home).isChecked })
        } finally {
            ServerMessaging.setAlerts(BOX, true)
        }
    }

    /** A small PNG picture of [width] x [height], as the gallery holds it. */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    @Test
    fun anImagePickedFromTheGalleryIsUploadedAndSentAsAnMms() = ServerMessaging.keeping {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionsChecker.getReadMediaPermissions())
        val thread = conversation(messages(), "Sent to your fax, 2 pages.")
        assertTrue(shows(thread, "Your panoramic X-ray images are ready."))
        thread.findViewById<View>(R.id.add_attachment).performClick()
        thread.findViewById<View>(R.id.add_from_gallery).performClick()
        val picker = shadowOf(thread).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val image = png(40, 30)
        shadowOf(thread).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(PhoneFiles.add("x-ray.png", image)))
        // Sending waits for the upload: the server holds the picture then.
        val send = thread.findViewById<View>(R.id.send_btn)
        assertTrue(AppStart.runUntil(30_000) { send.isEnabled })
        val uploaded = ServerMessaging.media().entries.single { it.value.has("pvt_content") }
        assertTrue(image.contentEquals(Base64.getDecoder().decode(uploaded.value.get("pvt_content").asString)))
        send.performClick()
        val sent = { ServerMessaging.messages().firstOrNull { m -> m.getAsJsonArray("media")?.any { it.asJsonObject.get("id").asString == uploaded.key } == true } }
        assertTrue(AppStart.runUntil { sent() != null })
        assertEquals(listOf("16175557201"), sent()!!.getAsJsonArray("remoteNumbers").map { it.asString })
        // The thread's only picture is the one sent.
        assertTrue(showsAsSent(thread) { list -> (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<View>(R.id.message_media) != null } })
    }

    @Test
    fun aReceivedImageOpensInTheMediaViewer() = ServerMessaging.keeping {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionsChecker.getReadMediaPermissions())
        val thread = groupConversation(messages())
        val messages = thread.findViewById<RecyclerView>(R.id.messages_list)
        var picture: View? = null
        assertTrue(AppStart.runUntil(30_000) {
            picture = (0 until messages.childCount).firstNotNullOfOrNull { messages.getChildAt(it).findViewById<View>(R.id.message_media) }
            picture != null
        })
        picture!!.performClick()
        val viewer = LoginFlow.next(thread)
        assertTrue(viewer is MediaViewerActivity)
        // The picture that the server keeps for the message's media (64 x 48) fills the screen.
        val image = (viewer.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        assertTrue(AppStart.runUntil(30_000) { image.drawable?.let { it.intrinsicWidth == 64 && it.intrinsicHeight == 48 } == true })
    }

    private companion object {
        const val UNREAD = "5a000000000000000000000000000003"
        const val BOX = "1514c85902b87fe374ad3c6dd0fca84a"
    }
}
