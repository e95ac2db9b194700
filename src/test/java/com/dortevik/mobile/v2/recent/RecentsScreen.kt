package com.dortevik.mobile.v2.recent

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.recent.view.RecentFragment
import com.dortevik.mobile.v2.recent.view.calllog.CalllogFragment
import com.google.android.material.tabs.TabLayout
import org.robolectric.shadows.ShadowLooper

/** The Home tab's call log pages (all and missed), as the tests of call logs and details read them. */
object RecentsScreen {
    private fun recent(home: Activity): RecentFragment {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as RecentFragment
    }

    private fun page(home: Activity, missed: Boolean): RecyclerView? =
        recent(home).childFragmentManager.fragments.filterIsInstance<CalllogFragment>()
            .firstOrNull { it.requireArguments().getBoolean("missed_only") == missed && it.isResumed }?.view as? RecyclerView

    /** The rows of a page, each as it shows when scrolled to ("<date> <name>"). */
    fun rows(home: Activity, missed: Boolean): List<String> {
        val list = page(home, missed) ?: return emptyList()
        return (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            ShadowLooper.idleMainLooper()
            list.findViewHolderForAdapterPosition(i)?.itemView?.let { AppStart.visibleTexts(it).joinToString(" ") }.orEmpty()
        }
    }

    fun showMissed(home: Activity) {
        findTabs(recent(home).requireView())!!.getTabAt(1)!!.select()
    }

    /** Taps the info of the row that shows [row] once the page lists it; returns the screen it opens. */
    fun openDetails(home: Activity, row: String, missed: Boolean = false): Activity {
        check(AppStart.runUntil { row in rows(home, missed) }) { "no row $row in ${rows(home, missed)}" }
        val list = page(home, missed)!!
        val position = rows(home, missed).indexOf(row)
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(R.id.call_info).performClick()
        return LoginFlow.next(home)
    }

    private fun findTabs(view: View): TabLayout? = when (view) {
        is TabLayout -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findTabs(view.getChildAt(it)) }
        else -> null
    }
}
