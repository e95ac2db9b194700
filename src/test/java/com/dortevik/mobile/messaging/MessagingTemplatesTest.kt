/*
 * Checks that, with the messaging templates feature on, the More tab's templates row opens a
 * screen listing the account's templates. The test switches from Messages to More, waits for the
 * preference screen, then for its row to be enabled, clicks it, and waits for the next screen to
 * show two templates.
 */
package com.dortevik.mobile.messaging

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.onMessagesTab
import com.dortevik.host.shownScreen
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.messagingtemplates.activity.MessagingTemplatesActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account's message templates, from the More tab. */
@RunWith(RobolectricTestRunner::class)
class MessagingTemplatesTest {
    @Test
    fun theTemplatesOfMoreShowTheAccountsTemplates() = LoginFlow.withFeature(Feature.MESSAGING_TEMPLATES) {
        // This runs inside withFeature, whose login manager is made again with the toggle on, so
        // this login sees the feature.
        onMessagesTab { home ->
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.more
            assertTrue(AppStart.runUntil { shownScreen(home) is PreferenceFragmentCompat })
            val row = (shownScreen(home) as PreferenceFragmentCompat).findPreference<Preference>("messaging_templates_key")!!
            // The row can show before it is enabled, so the click waits for it.
            assertTrue(AppStart.runUntil { row.isEnabled })
            row.performClick()
            // next fails when Home starts no screen within 20 seconds.
            val templates = LoginFlow.next(home)
            assertTrue(templates is MessagingTemplatesActivity)
            assertTrue(AppStart.runUntil {
                AppStart.visibleTexts(templates.window.decorView).containsAll(listOf("Running late", "Appointment reminder"))
            })
        }
    }
}
