/*
 * Logs in to Home, opens the recordings list through the badge button of Home's recording view,
 * and checks the list's rows and one recording's player dialog. openRecordings waits until a name
 * from the served recordings shows before returning the media screen, and both tests start from
 * it. Each test logs out afterwards.
 */
package com.dortevik.mobile.ui.recording

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.playUntilStarted
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.recording.player.RecordingPlayerFragment
import com.dortevik.mobile.ui.recording.recordinglist.RecordingsFragment
import com.dortevik.mobile.v2.recent.view.media.MediaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Call recordings: the list that Home's media buttons open, and a recording in its player. */
@RunWith(RobolectricTestRunner::class)
class RecordingsTest {
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * Every visible text under the screen's decor view.
     */
    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** The recordings screen, opened from Home's media buttons, once its rows show. */
    private fun openRecordings(): Activity {
        val home = LoginFlow.toHome()
        // If the check fails, its message holds the texts Home shows, to tell what was on screen
        // instead.
        check(AppStart.runUntil { home.findViewById<View>(R.id.recording)?.isShown == true }) { texts(home).toString() }
        home.findViewById<View>(R.id.recording).findViewById<View>(R.id.badge_button).performClick()
        val media = LoginFlow.next(home)
        assertTrue(media is MediaActivity)
        // The rows load after the screen opens; a served caller's name showing means they are in.
        check(AppStart.runUntil { "Northside Labs" in texts(media) }) { texts(media).toString() }
        return media
    }

    @Test
    fun theListShowsTheUsersRecordings() {
        val media = openRecordings()
        assertTrue(texts(media).containsAll(listOf("Call recordings", "Dr. Lena Brooks", "Northside Labs")))
        // The user called Dr. Lena Brooks (Kazoo's "inbound" leg); Northside Labs called the user.
        fun marker(name: String) =
            shadowOf(rowShowing(media.window.decorView, name).findViewById<ImageView>(R.id.marker).drawable).createdFromResId
        // createdFromResId gives the drawable's resource id, so each row's direction icon is
        // compared by its resource, not by its image.
        assertEquals(R.drawable.ic_call_outgoing, marker("Dr. Lena Brooks"))
        assertEquals(R.drawable.ic_call_incoming, marker("Northside Labs"))
    }

    @Test
    fun aRecordingPlaysInItsPlayer() {
        val media = openRecordings()
        rowShowing(media.window.decorView, "Dr. Lena Brooks").performClick()
        // The list fragment is found among the activity's fragments; the player is a child
        // fragment of it under its own tag.
        val list = (media as FragmentActivity).supportFragmentManager.fragments.first { it is RecordingsFragment }
        check(AppStart.runUntil { list.childFragmentManager.findFragmentByTag(RecordingsFragment.RECORDING_PLAYER_FRAGMENT_TAG) != null })
        val dialog = (list.childFragmentManager.findFragmentByTag(RecordingsFragment.RECORDING_PLAYER_FRAGMENT_TAG) as RecordingPlayerFragment).requireDialog()
        // Reads the dialog's visible texts again on every call, so runUntil sees them change.
        val shown = { AppStart.visibleTexts(dialog.window!!.decorView) }
        // The recording's length, as the server tells it.
        assertTrue(shown().toString(), AppStart.runUntil { "Dr. Lena Brooks" in shown() && "00:09" in shown() })
        // The player must not show the generic error text.
        assertFalse("Something happened" in shown())
        // It plays once the player has the served audio.
        assertTrue(playUntilStarted(dialog.findViewById(R.id.play_button)))
        // Closes the player at the end of the test.
        dialog.findViewById<View>(R.id.close_button).performClick()
    }
}
