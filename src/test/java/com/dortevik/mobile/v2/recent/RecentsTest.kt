package com.dortevik.mobile.v2.recent

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import com.dortevik.mobile.v2.recent.view.RecentFragment
import com.dortevik.mobile.v2.recent.view.calllog.CalllogFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The Home tab's call log (all and missed) from the server's call records, and a record's details. */
@RunWith(RobolectricTestRunner::class)
class RecentsTest {
    @After
    fun logOut() = LoginFlow.logOut()

    private fun recent(home: Activity): RecentFragment {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as RecentFragment
    }

    private fun page(home: Activity, missed: Boolean): RecyclerView? =
        recent(home).childFragmentManager.fragments.filterIsInstance<CalllogFragment>()
            .firstOrNull { it.requireArguments().getBoolean("missed_only") == missed && it.isResumed }?.view as? RecyclerView

    /** The rows of a page of the call log, each as it shows when scrolled to. */
    private fun rows(home: Activity, missed: Boolean): List<String> {
        val list = page(home, missed) ?: return emptyList()
        return (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            ShadowLooper.idleMainLooper()
            list.findViewHolderForAdapterPosition(i)?.itemView?.let { AppStart.visibleTexts(it).joinToString(" ") }.orEmpty()
        }
    }

    @Test
    fun recentsListsTheServersCallsGroupedAndMissedOnesApart() {
        val home = LoginFlow.toHome()
        // Newest first; the two missed calls from one number on one day make one row.
        val all = listOf("14 Dec Ben Ortiz", "14 Dec Wharf Street Pharmacy", "12 Dec Marco Diaz",
            "11 Dec Dr. Lena Brooks (2)", "10 Dec Marco Diaz")
        assertTrue(rows(home, false).toString(), AppStart.runUntil { rows(home, false).take(5) == all })
        findTabs(recent(home).requireView())!!.getTabAt(1)!!.select()
        val missed = listOf("14 Dec Wharf Street Pharmacy", "11 Dec Dr. Lena Brooks (2)")
        assertTrue(rows(home, true).toString(), AppStart.runUntil { rows(home, true) == missed })

        // A record's info opens its details: the caller and the calls of the row.
        page(home, true)!!.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.call_info).performClick()
        val details = LoginFlow.next(home)
        assertTrue(details is ContactDetailsActivity)
        val texts = AppStart.visibleTexts(details.window.decorView)
        assertTrue(texts.toString(), texts.contains("Dr. Lena Brooks"))
    }

    private fun findTabs(view: android.view.View): TabLayout? = when (view) {
        is TabLayout -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findTabs(view.getChildAt(it)) }
        else -> null
    }
}
