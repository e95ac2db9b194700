package com.dortevik.mobile.v2.recent

import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Home tab's call log (all and missed) from the server's call records, and a record's details. */
@RunWith(RobolectricTestRunner::class)
class RecentsTest {
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun recentsListsTheServersCallsGroupedAndMissedOnesApart() {
        val home = LoginFlow.toHome()
        // Newest first; the two missed calls from one number on one day make one row.
        val all = listOf("14 Dec Ben Ortiz", "14 Dec Wharf Street Pharmacy", "12 Dec Marco Diaz",
            "11 Dec Dr. Lena Brooks (2)", "10 Dec Marco Diaz")
        val rows = { missed: Boolean -> RecentsScreen.rows(home, missed) }
        assertTrue(rows(false).toString(), AppStart.runUntil { rows(false).take(5) == all })
        RecentsScreen.showMissed(home)
        val missed = listOf("14 Dec Wharf Street Pharmacy", "11 Dec Dr. Lena Brooks (2)")
        assertTrue(rows(true).toString(), AppStart.runUntil { rows(true) == missed })

        // A record's info opens its details: the caller and the calls of the row.
        val details = RecentsScreen.openDetails(home, "11 Dec Dr. Lena Brooks (2)", missed = true)
        assertTrue(details is ContactDetailsActivity)
        val texts = AppStart.visibleTexts(details.window.decorView)
        assertTrue(texts.toString(), texts.contains("Dr. Lena Brooks"))
    }

    @Test
    fun aMissedCallShowsOnTheMissedPageThoughALaterCallThatDayGoesToTheSameNumber() {
        // Ben Ortiz missed Dr. Lena Brooks on 13 Dec and called her back later that day.
        val login = LoginFlow.start().also { LoginFlow.submit(it, "Anchor#2026", "102") }
        val home = LoginFlow.skipPermissions(LoginFlow.acceptTerms(LoginFlow.next(login)))
        RecentsScreen.showMissed(home)
        val missed = listOf("14 Dec Wharf Street Pharmacy", "13 Dec Dr. Lena Brooks")
        AppStart.runUntil { RecentsScreen.rows(home, true) == missed }
        assertEquals(missed, RecentsScreen.rows(home, true))
    }
}
