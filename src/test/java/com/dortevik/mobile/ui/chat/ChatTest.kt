/*
 * Drives the team chat screens under Robolectric against a stub server. Each test signs in through
 * LoginFlow, opens the chats list from Home's shortcut, and follows each started screen with
 * LoginFlow.next. Assertions poll with AppStart.runUntil, since sends, socket events and pushes
 * land asynchronously, and they check both the screen's texts and the stub server's state through
 * ServerChat. Tests that change the server's chats run inside ServerChat.restoring. The private
 * helpers find views by the text they show rather than by id.
 */
package com.dortevik.mobile.ui.chat

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.graphics.drawable.ColorDrawable
import android.provider.MediaStore
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.host.PushHost
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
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
import com.dortevik.stubs.server.ServerChat
import java.io.File

/** Team chat: the channel list, a conversation, a new channel, details, notifications, presence. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Runs after every test, passed or failed, so each test begins signed out and reaches Home
     * afresh.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * The texts AppStart gathers from the whole window of [screen]; most assertions below search
     * this list.
     */
    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** The chats list from Home's chats shortcut, which shows once the chat has signed in. */
    private fun openChats(home: Activity): Activity {
        // The shortcut may be missing or hidden at first, hence the safe call and the polling
        // before it is used.
        assertTrue(AppStart.runUntil { home.findViewById<View>(R.id.chats)?.isShown == true })
        // The click goes to the badge button inside the shortcut, not to the shortcut view itself.
        home.findViewById<View>(R.id.chats).findViewById<View>(R.id.badge_button).performClick()
        // LoginFlow.next gives the screen that Home started; it counts as ready only when both the
        // channel and the direct conversation are listed, so callers can tap either row at once.
        return LoginFlow.next(home).also { chats ->
            assertTrue(AppStart.runUntil { texts(chats).containsAll(listOf("Front desk", "Chloe Park")) })
        }
    }

    /** Taps the shown view under [root] that shows [text] (a button, a menu item). */
    private fun tap(root: View, text: String) {
        // Depth-first search. A TextView matches only on its exact whole text and only while
        // shown, so hidden copies of a label are skipped; a group's children are searched in order
        // and the first match wins.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text && view.isShown -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // performClick returns false when no click listener ran, so a label without a handler
        // fails here just as a missing one does; the message lists what was visible.
        check(find(root)?.performClick() == true) { "nothing shows $text: ${AppStart.visibleTexts(root)}" }
    }

    /** The conversation with [name], opened from the chats list. */
    private fun openConversation(name: String): Activity {
        // Each call starts again from Home, so it fits only at the start of a test.
        val chats = openChats(LoginFlow.toHome())
        rowShowing(chats.window.decorView, name).performClick()
        // The cast fails the test at once if the row opened any other screen.
        return LoginFlow.next(chats) as ChatThreadActivity
    }

    @Test
    fun theChatsListShowsTheChannelsWithTheirLastPostAndUnreadCount() {
        val chats = openChats(LoginFlow.toHome())
        val shown = texts(chats)
        // Posts are matched by their endings, so whatever a row shows before the post text does
        // not matter.
        assertTrue(shown.any { it.endsWith("Thanks Ben, room 2 is ready.") })
        assertTrue(shown.any { it.endsWith("Can you cover the phones at noon?") })
        // Chloe's post is unread; the user's own last post in Front desk leaves nothing unread.
        val unread = rowShowing(chats.window.decorView, "Chloe Park").findViewById<TextView>(R.id.unread_counter)
        // Comparing a pair checks the count's text and its visibility in one assertion, and a
        // failure prints both.
        assertEquals("1" to true, unread.text.toString() to unread.isShown)
        assertFalse(rowShowing(chats.window.decorView, "Front desk").findViewById<View>(R.id.unread_counter).isShown)
    }

    @Test
    fun aConversationShowsItsPostsSendsTextAndAPhotoAndDeletesAPost() = ServerChat.restoring {
        // The direct channel with extension 103, read from the server so the sent and deleted
        // posts can be checked there as well as on screen.
        val channelId = ServerChat.directChannel("103")["id"].asString
        val thread = openConversation("Chloe Park")
        assertTrue(AppStart.runUntil { texts(thread).contains("Can you cover the phones at noon?") })

        thread.findViewById<EditText>(R.id.compose_message_text).setText("Yes, I will.")
        thread.findViewById<View>(R.id.send_btn).performClick()
        // Both must hold: the post reached the server and the conversation lists it.
        assertTrue(AppStart.runUntil { "Yes, I will." in ServerChat.messages(channelId) && "Yes, I will." in texts(thread) })

        // A photo from the camera app, which writes into the file that the app hands it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionsChecker.getReadMediaPermissions())
        // The attachment button opens a dialog of sources; the photo item is tapped by its label
        // from the app's own strings.
        thread.findViewById<View>(R.id.add_attachment).performClick()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, thread.getString(R.string.TakePhoto))
        // Captured by the lambda below so a found intent survives later polls.
        var capture: android.content.Intent? = null
        assertTrue(AppStart.runUntil {
            // Started activities are taken off Robolectric's queue one by one until an image
            // capture intent appears; the found one is kept because the queue gives each entry
            // only once, and the sequence ends at null.
            capture = capture ?: generateSequence { shadowOf(thread).nextStartedActivityForResult }.map { it.intent }
                .firstOrNull { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
            capture != null
        })
        // The same array is written for the camera and later compared with the file the app stores
        // from the server.
        val photo = byteArrayOf(0xff.toByte(), 0xd8.toByte(), 0xff.toByte(), 0xe0.toByte()) + "a photo of the front desk".toByteArray()
        // Plays the camera app: writes into the content URI that the app put in EXTRA_OUTPUT,
        // before the result is delivered.
        thread.contentResolver.openOutputStream(capture!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
        // No data intent is passed, as the photo already sits in the file the app named.
        shadowOf(thread).receiveResult(capture!!, Activity.RESULT_OK, null)
        // The condition is never true; the call only gives the app time to take up the photo
        // before Send.
        AppStart.runUntil(3_000) { false }
        thread.findViewById<View>(R.id.send_btn).performClick()
        assertTrue(AppStart.runUntil { ServerChat.fileIds(channelId).isNotEmpty() })
        // single() fails if more than one file was attached to the channel.
        val fileId = ServerChat.fileIds(channelId).single()
        // The photo comes back from the server as the message's thumbnail.
        assertTrue(AppStart.runUntil { File(thread.filesDir, "chat_media").listFiles { f -> f.name.startsWith(fileId) }?.any { it.readBytes().contentEquals(photo) } == true })

        // The user's own post is deleted from its menu, after the app asks.
        rowShowing(thread.window.decorView, "Yes, I will.").findViewById<View>(R.id.message_bubble).performLongClick()
        // The long click starts a contextual action mode; the test has no other handle on it, so
        // the fragment's mActionMode field is read by reflection and its delete item fired through
        // the mode's menu.
        val messages = (thread as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.thread_fragment_container)!!
        val mode = ThreadMessagesFragment::class.java.getDeclaredField("mActionMode").apply { isAccessible = true }.get(messages) as android.view.ActionMode
        mode.menu.performIdentifierAction(R.id.action_delete_message, 0)
        // Delete asks first; this answers the dialog with its Delete button.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, thread.getString(R.string.Delete))
        assertTrue(AppStart.runUntil { "Yes, I will." !in ServerChat.messages(channelId) && "Yes, I will." !in texts(thread) })
        // The other user's post is still listed, so only the chosen post went.
        assertTrue("Can you cover the phones at noon?" in texts(thread))
    }

    /** Picks [names] in the new channel's contact list, as a user taps their rows. */
    private fun pick(screen: Activity, vararg names: String) {
        // Waits until every name is listed, then clicks each row with performItemClick, passing
        // its adapter position and id so the list's item listener runs as for a tap; only rows now
        // laid out are searched.
        val list = screen.findViewById<ListView>(R.id.contacts_list)
        assertTrue(AppStart.runUntil { names.all { it in AppStart.visibleTexts(list) } })
        for (name in names) {
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { name in AppStart.visibleTexts(it) }
            val position = list.getPositionForView(row)
            list.performItemClick(row, position, list.adapter.getItemId(position))
        }
    }

    @Test
    fun aNewChannelWithChosenMembersIsMadeOnTheServerAndListed() = ServerChat.restoring {
        // newChannel goes from the list's floating button through picking and the confirm menu
        // item, and requires the app to land in the new conversation.
        val chats = openChats(LoginFlow.toHome())
        fun newChannel(name: String): Activity {
            chats.findViewById<View>(R.id.fab).performClick()
            val screen = LoginFlow.next(chats)
            pick(screen, "Ben Ortiz", "Chloe Park")
            screen.findViewById<EditText>(R.id.channel_title).setText(name)
            shadowOf(screen).clickMenuItem(R.id.action_confirm)
            return LoginFlow.next(screen).also { assertTrue(it is ChatThreadActivity) }
        }
        newChannel("Lab orders")
        val channel = ServerChat.channel("Lab orders")!!
        // The members are the two picked users plus the signed-in user, extension 101.
        assertEquals(setOf("101", "102", "103"), ServerChat.memberExtensions(channel["id"].asString))
        assertTrue(AppStart.runUntil { "Lab orders" in texts(chats) })
        // Without a name, the app names the channel after its members.
        newChannel("")
        // The expected name joins the picked members' names with a comma and a space.
        assertTrue(AppStart.runUntil { ServerChat.channel("Ben Ortiz, Chloe Park") != null && "Ben Ortiz, Chloe Park" in texts(chats) })
    }

    @Test
    fun theChannelDetailsListTheMembersToCallOrOpen() {
        // Home is reached through CallFlow, the same helper whose callScreen is checked at the
        // end.
        val chats = openChats(CallFlow.toHome())
        rowShowing(chats.window.decorView, "Front desk").performClick()
        val thread = LoginFlow.next(chats)
        shadowOf(thread).clickMenuItem(R.id.action_thread_details)
        val details = LoginFlow.next(thread) as ThreadDetailsActivity
        assertTrue(AppStart.runUntil { "Ben Ortiz" in texts(details) })
        // Opening the contact leaves the details screen alive, so its row's call button can still
        // be used below.
        rowShowing(details.window.decorView, "Ben Ortiz").performClick()
        val contact = LoginFlow.next(details)
        assertTrue(contact is ContactDetailsActivity)
        // Contact details of Ben's extension.
        assertTrue(AppStart.runUntil { "102" in texts(contact) })
        rowShowing(details.window.decorView, "Ben Ortiz").findViewById<View>(R.id.call_action).performClick()
        val call = CallFlow.callScreen()
        assertTrue(call is com.dortevik.mobile.v2.call.CallActivity)
        // The call manager is looked up by name from ServiceManager; the call counts as placed
        // only once it reports an active call.
        assertTrue(AppStart.runUntil { (com.dortevik.android.asl.managers.ServiceManager.getInstance().getManager("call") as com.dortevik.android.asl.managers.interfaces.ICallManager).hasActiveCall() })
    }

    @Test
    fun aPostFromAnotherUserShowsInTheConversationAndItsPushPostsANotification() = ServerChat.restoring {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the push so the app may post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val thread = openConversation("Front desk")
        assertTrue(AppStart.runUntil { "Thanks Ben, room 2 is ready." in texts(thread) })
        // Ben posts from his phone: the chat socket brings it to the open conversation.
        ServerChat.post("102", ServerChat.channel("Front desk")!!["id"].asString, "The lab called back.")
        assertTrue(AppStart.runUntil { "The lab called back." in texts(thread) })

        // Chloe writes in the other channel; its push posts a notification.
        val direct = ServerChat.directChannel("103")["id"].asString
        // The post is made on the server first so the push can carry its real id.
        val post = ServerChat.post("103", direct, "Lunch at 1?")
        // The notification entry is itself a JSON string inside the push's string map.
        PushHost.deliver(mapOf("category" to "mattermost", "channel_id" to direct, "push_id" to post["id"].asString,
            "notification" to """{"title":"Chloe Park","body":"Lunch at 1?"}"""))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is looked up with the channel id as its tag and 222 as its id.
        assertTrue(AppStart.runUntil { notifications.getNotification(direct, 222) != null })
        assertEquals("Chloe Park", shadowOf(notifications.getNotification(direct, 222)).contentTitle)
        // Dismissing it reaches the app's NotificationDeleteReceiver, which lets it go.
        notifications.getNotification(direct, 222).deleteIntent.send()
        // Gone from the shadow only after the app's receiver cancels it.
        assertTrue(AppStart.runUntil { notifications.getNotification(direct, 222) == null })
    }

    @Test
    fun aStatusSetOnTheServerShowsOnTheChatAndContactScreensAndTheAppIsOnline() = ServerChat.restoring {
        // Set before the conversation opens and cleared in finally, so later tests see no status
        // for 103.
        ServerChat.setStatus("103", "online")
        try {
            val thread = openConversation("Chloe Park")
            // The app's own status: its chat socket shows the user online.
            assertTrue(AppStart.runUntil { ServerChat.status("101") == "online" })
            shadowOf(thread).clickMenuItem(R.id.action_thread_details)
            val details = LoginFlow.next(thread)
            // A presence view counts as online only when shown and its background is a plain
            // colour equal to the online colour from the app's resources.
            val online = details.getColor(R.color.presence_status_online)
            fun shows(presence: View?) = presence?.isShown == true && (presence.background as? ColorDrawable)?.color == online
            assertTrue(AppStart.runUntil { shows(rowShowing(details.window.decorView, "Chloe Park").findViewById(R.id.mattermost_user_presence)) })
            // Tapping the member row opens the contact screen, which must show the same presence.
            rowShowing(details.window.decorView, "Chloe Park").performClick()
            val contact = LoginFlow.next(details)
            assertTrue(AppStart.runUntil { shows(contact.findViewById(R.id.mattermost_user_presence)) })
        } finally {
            // null clears the status set at the start.
            ServerChat.setStatus("103", null)
        }
    }
}
