package com.dortevik.mobile.ui

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.settings.HelpPreferencesFragment

/**
 * The help screen (call support, report an issue, send logs) outside the settings, for users who
 * cannot log in.
 */
class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = CONTAINER_ID }
        setContentView(container)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(CONTAINER_ID, HelpPreferencesFragment(), HELP_FRAGMENT_TAG)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * There is no account yet, so there is no Do Not Disturb state to show.
     */
    override fun showDndEnabledHeader(): Boolean = false

    private companion object {
        const val HELP_FRAGMENT_TAG = "help_fragment_tag"
        val CONTAINER_ID = R.id.fragment_container
    }
}
