/*
 * Drives the logged-in app to More > Voicemail under Robolectric and checks the box's greeting
 * both on screen and on the stub server. Each editing test goes through inGreetingsEditor. It
 * turns the voicemail preferences feature on, wraps the run in ServerMedia.keepingGreetings, opens
 * the settings, waits for the spoken greeting and taps into the greetings editor. A test then
 * picks a source (a stored recording, an uploaded file, a microphone take or typed text), commits
 * it with save, and polls ServerMedia.boxGreeting until the server's JSON for the box reflects the
 * choice.
 */
package com.dortevik.mobile.ui.voicemails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.settings.greetings.custom.RecordGreetingFragment
import com.dortevik.stubs.server.ServerMedia
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.Shadows.shadowOf

/** The More tab's Voicemail settings: the greeting that the user's box plays, and its change. */
@RunWith(RobolectricTestRunner::class)
class VoicemailSettingsTest {
    /**
     * Texts shown in the activity's own window; callers test membership with in and print the
     * whole result when a wait fails.
     */
    private fun texts(home: Activity) = AppStart.visibleTexts(home.window.decorView)

    /**
     * Both casts throw ClassCastException if the activity is not a FragmentActivity or if the nav
     * host container holds another fragment.
     */
    private fun host(home: Activity) =
        (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** More > Voicemail (its toggle is off in the given build). */
    private fun openVoicemailSettings(): Activity {
        val home = LoginFlow.toHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.more
        // The condition is never true, so the call waits its whole limit of 1_000 while the More
        // tab's preference screen comes up; that screen is then read as the primary navigation
        // fragment, and the !! fails fast if voicemail_key is absent.
        AppStart.runUntil(1_000) { false }
        (host(home).childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat)
            .findPreference<Preference>("voicemail_key")!!.performClick()
        return home
    }

    @Test
    fun theSettingsShowTheGreetingOfTheUsersBox() = LoginFlow.withFeature(Feature.PREFS_VOICEMAIL) {
        val home = openVoicemailSettings()
        // The seeded box plays a spoken greeting.
        assertTrue(texts(home).toString(), AppStart.runUntil { "Text to speech" in texts(home) })
    }

    /**
     * Runs [block] in the greetings editor, opened from the settings' greeting; the greetings and
     * the box's greeting on the server are put back after it.
     */
    private fun inGreetingsEditor(block: (Activity) -> Unit) = LoginFlow.withFeature(Feature.PREFS_VOICEMAIL) {
        // The box name given here must match the one the tests read through
        // ServerMedia.boxGreeting.
        ServerMedia.keepingGreetings("101 Ada Morgan") {
            val home = openVoicemailSettings()
            // check, not assertTrue: a failure here is a setup failure, thrown as
            // IllegalStateException before the test's own assertions run.
            check(AppStart.runUntil { "Text to speech" in texts(home) })
            home.findViewById<View>(R.id.greeting_btn).performClick()
            // The safe call treats a missing category_custom view as not yet shown.
            check(AppStart.runUntil(5_000) { home.findViewById<View>(R.id.category_custom)?.isShown == true })
            block(home)
        }
    }

    /**
     * Waits up to 5_000 for the editor's save button to become enabled, then taps it; check throws
     * if it never does.
     */
    private fun save(home: Activity) {
        check(AppStart.runUntil(5_000) { home.findViewById<View>(R.id.save_button).isEnabled })
        home.findViewById<View>(R.id.save_button).performClick()
    }

    @Test
    fun aRecordedGreetingIsChosenAndKeptByTheServer() = inGreetingsEditor { home ->
        home.findViewById<View>(R.id.category_custom).performClick()
        // The user's recorded and uploaded greetings on the server.
        check(AppStart.runUntil { "Out of office" in texts(home) }) { texts(home).toString() }
        // rowShowing finds the row that shows the text, and greeting_btn is looked up inside that
        // row, not the settings' button of the same id that opened the editor.
        rowShowing(home.window.decorView, "Out of office").findViewById<View>(R.id.greeting_btn).performClick()
        save(home)
        // boxGreeting may be null or lack the field while the save is in flight; the safe calls
        // keep the condition false until the server's name matches.
        assertTrue(AppStart.runUntil { ServerMedia.boxGreeting("101 Ada Morgan")?.get("name")?.asString == "Out of office" })
        // Back in the settings, the box plays the recording.
        assertTrue(texts(home).toString(), AppStart.runUntil { "Recording" in texts(home) })
    }

    @Test
    fun anAudioFileIsUploadedAsTheGreetingAndKeptByTheServer() = inGreetingsEditor { home ->
        home.findViewById<View>(R.id.category_custom).performClick()
        check(AppStart.runUntil(5_000) { home.findViewById<View>(R.id.upload_button).isShown })
        home.findViewById<View>(R.id.upload_button).performClick()
        // The user picks an audio file in the picker that the button opens.
        val file = File(home.cacheDir, "welcome.wav").apply { writeBytes(ByteArray(2_000) { it.toByte() }) }
        // The upload button must have started an activity for result; its intent is answered with
        // RESULT_OK and the file's URI, as if the user had picked it.
        val picker = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        save(home)
        assertTrue(AppStart.runUntil { ServerMedia.boxGreeting("101 Ada Morgan")?.get("content_length")?.asInt == 2_000 })
        assertTrue(texts(home).toString(), AppStart.runUntil { "Uploaded file" in texts(home) })
    }

    @Test
    fun aGreetingRecordedWithTheMicrophoneIsUploadedAndKeptByTheServer() = inGreetingsEditor { home ->
        home.findViewById<View>(R.id.category_custom).performClick()
        check(AppStart.runUntil(5_000) { home.findViewById<View>(R.id.record_button).isShown })
        // The user lets the app use the microphone, which hears a tone as it comes, 32 bytes a millisecond.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Sleeping sizeInBytes / 32 keeps the rate the comment above gives: a 3_200-byte
                // read blocks for 100.
                Thread.sleep(sizeInBytes / 32L)
                // Fills the requested slice with a ramp from 0 to 63, repeating, and reports the
                // whole size as read.
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (i % 64).toByte()
                return sizeInBytes
            }
        })
        // The finally clears the source set on the shadow class, so it does not outlive this test
        // even when a check below throws.
        try {
            home.findViewById<View>(R.id.record_button).performClick()
            // The greetings editor is the nav host's primary fragment; the recording dialog is
            // added to its child manager under RecordGreetingFragment.TAG.
            val editor = host(home).childFragmentManager.primaryNavigationFragment!!
            check(AppStart.runUntil { editor.childFragmentManager.findFragmentByTag(RecordGreetingFragment.TAG) != null })
            val dialog = (editor.childFragmentManager.findFragmentByTag(RecordGreetingFragment.TAG) as RecordGreetingFragment).requireDialog()
            dialog.findViewById<View>(R.id.record_image_view).performClick()
            // A never-true condition keeps the app running for the full 1_500 between the two
            // taps, while the source delivers sound.
            AppStart.runUntil(1_500) { false }
            dialog.findViewById<View>(R.id.record_image_view).performClick()
            check(AppStart.runUntil { dialog.findViewById<View>(R.id.save_button).isShown })
            dialog.findViewById<View>(R.id.save_button).performClick()
        } finally {
            ShadowAudioRecord.clearSource()
        }
        // This is the editor's own save, distinct from the dialog's save button tapped inside the
        // try.
        save(home)
        // The box plays the recording: the WAV header and at least the first quarter second of sound.
        assertTrue(AppStart.runUntil { ServerMedia.boxGreeting("101 Ada Morgan")?.get("media_source")?.asString == "recording" })
        // At 32 bytes a millisecond, 8_000 bytes is 250 milliseconds, hence the quarter second.
        // The !! holds because the wait above already saw the greeting.
        assertTrue(ServerMedia.boxGreeting("101 Ada Morgan")!!.get("content_length").asInt >= 44 + 8_000)
        assertTrue(texts(home).toString(), AppStart.runUntil { "Recording" in texts(home) })
    }

    @Test
    fun aSpokenGreetingIsMadeFromTypedText() = inGreetingsEditor { home ->
        home.findViewById<View>(R.id.category_tts).performClick()
        check(AppStart.runUntil(5_000) { home.findViewById<View>(R.id.edit_button)?.isShown == true })
        home.findViewById<View>(R.id.edit_button).performClick()
        check(AppStart.runUntil(5_000) { home.findViewById<EditText>(R.id.tts_edit_text)?.isShown == true })
        home.findViewById<EditText>(R.id.tts_edit_text).setText("Thanks for calling Harbor Dental.")
        // The done menu item sends the typed text to the server. The next line waits for it in
        // ServerMedia.spokenTexts before a back press returns to the editor for save.
        shadowOf(home).clickMenuItem(R.id.menu_done)
        assertTrue(AppStart.runUntil { "Thanks for calling Harbor Dental." in ServerMedia.spokenTexts() })
        (home as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        save(home)
        assertTrue(AppStart.runUntil {
            ServerMedia.boxGreeting("101 Ada Morgan")?.getAsJsonObject("tts")?.get("text")?.asString == "Thanks for calling Harbor Dental."
        })
    }
}
