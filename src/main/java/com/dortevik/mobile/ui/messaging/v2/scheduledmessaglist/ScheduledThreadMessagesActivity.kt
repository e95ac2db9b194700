/*
 * Hosts the scheduled-messages screen for one thread: it reads the thread's remote numbers from
 * the launching intent and places a ScheduledThreadMessagesFragment for them in frame_container,
 * with the toolbar set as the action bar.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist

import android.os.Bundle
import android.view.MenuItem
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityScheduledThreadMessagesBinding
import com.dortevik.mobile.ui.BaseActivity

class ScheduledThreadMessagesActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key; the value is read as a String array.
         */
        const val REMOTE_NUMBERS = "remote_numbers"
    }

    private lateinit var binding: ActivityScheduledThreadMessagesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScheduledThreadMessagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appbar.toolbar)
        val numbers = intent.getStringArrayExtra(REMOTE_NUMBERS)

        // Only on first creation, since after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a second copy. If the numbers are
        // missing, the container stays empty.
        if(numbers != null && savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frame_container, ScheduledThreadMessagesFragment.newInstance(numbers.toList()))
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow closes the activity, and the event is still passed on to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
