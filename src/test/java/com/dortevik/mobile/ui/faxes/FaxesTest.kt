package com.dortevik.mobile.ui.faxes

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.faxes.v2.browser.PdfBrowserActivity
import com.dortevik.mobile.v2.recent.NavigationRouter
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The faxes screen: fax boxes, their inbox and sent lists, opening, sending, the new-fax notification. */
@RunWith(RobolectricTestRunner::class)
class FaxesTest {
    @After
    fun logOut() = LoginFlow.logOut()

    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** The faxes screen as Home's media shortcut opens it (the intent that its router builds). */
    private fun openFaxes(home: Activity): Activity {
        NavigationRouter(home).openFaxesScreen()
        return LoginFlow.next(home)
    }

    /** The list row that shows [text]. */
    private fun row(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) {
            var row: View = view
            while (row.parent !is RecyclerView) row = row.parent as View
            return row
        }
        if (view is android.view.ViewGroup) {
            return (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        }
        return null
    }

    @Test
    fun theUsersBoxListsItsFaxesAndAFaxOpensPageByPage() = LoginFlow.withFeature(Feature.FAXES_SEND_UI) {
        val faxes = openFaxes(LoginFlow.toHome())
        assertTrue(AppStart.runUntil { texts(faxes).containsAll(listOf("Personal", "Bayside Imaging", "Coastal Dental Lab")) })
        // The shared box's fax is not in the user's box.
        assertFalse("Northshore Insurance" in texts(faxes))

        faxes.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertTrue(AppStart.runUntil { texts(faxes).containsAll(listOf("Harborview Pharmacy", "Seaport Orthodontics")) })
        assertFalse("Mystic Billing" in texts(faxes))

        faxes.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        assertTrue(AppStart.runUntil { row(faxes.window.decorView, "Bayside Imaging") != null })
        row(faxes.window.decorView, "Bayside Imaging")!!.performClick()
        val browser = LoginFlow.next(faxes) as PdfBrowserActivity
        assertEquals("Bayside Imaging", (browser as AppCompatActivity).supportActionBar!!.title)
        assertTrue(AppStart.runUntil { browser.findViewById<ImageView>(R.id.pdf_page).drawable is BitmapDrawable })
        val page = (browser.findViewById<ImageView>(R.id.pdf_page).drawable as BitmapDrawable).bitmap
        assertEquals(612 to 792, page.width to page.height)
        // Two pages: the first can go on, not back; the second back only.
        assertTrue(browser.findViewById<View>(R.id.pdf_next).isEnabled)
        assertFalse(browser.findViewById<View>(R.id.pdf_previous).isEnabled)
        browser.findViewById<View>(R.id.pdf_next).performClick()
        assertTrue(AppStart.runUntil { browser.findViewById<View>(R.id.pdf_previous).isEnabled })
        assertFalse(browser.findViewById<View>(R.id.pdf_next).isEnabled)
    }
}
