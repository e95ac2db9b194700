package com.dortevik.mobile.ui.chat

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.recent.NavigationRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Team chat: the channel list, a conversation, a new channel, details, notifications, presence. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @After
    fun logOut() = LoginFlow.logOut()

    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** The chats list as Home's media shortcut opens it (the intent that its router builds). */
    private fun openChats(home: Activity): Activity {
        NavigationRouter(home).openChatsScreen()
        return LoginFlow.next(home).also { chats ->
            assertTrue(texts(chats).toString(), AppStart.runUntil { texts(chats).containsAll(listOf("Front desk", "Chloe Park")) })
        }
    }

    @Test
    fun theChatsListShowsTheChannelsWithTheirLastPostAndUnreadCount() {
        val chats = openChats(LoginFlow.toHome())
        val shown = texts(chats)
        assertTrue(shown.toString(), shown.any { it.endsWith("Thanks Ben, room 2 is ready.") })
        assertTrue(shown.any { it.endsWith("Can you cover the phones at noon?") })
        // Chloe's post is unread; the user's own last post in Front desk leaves nothing unread.
        val unread = rowShowing(chats.window.decorView, "Chloe Park").findViewById<TextView>(R.id.unread_counter)
        assertEquals("1" to true, unread.text.toString() to unread.isShown)
        assertFalse(rowShowing(chats.window.decorView, "Front desk").findViewById<View>(R.id.unread_counter).isShown)
    }
}
