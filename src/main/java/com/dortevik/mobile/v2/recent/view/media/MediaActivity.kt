/*
 * Hosts one media fragment. onCreate sets up the toolbar with an up button, shows the fragment
 * named by the intent's tag extra in media_container with the bundle extra as its arguments, and
 * hooks the mini player panel to the activity's lifecycleScope.
 */
package com.dortevik.mobile.v2.recent.view.media

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory
import com.dortevik.mobile.ui.fragments.MediaFragmentFactory
import com.dortevik.mobile.ui.player.PlayerController

class MediaActivity: BaseActivity() {

    override fun getFragmentFactory(): AbstractFragmentFactory {
        return MediaFragmentFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateFragment(intent.getStringExtra(EXTRA_FRAGMENT_TAG), intent.getBundleExtra(EXTRA_BUNDLE))
        PlayerController.subscribeToMiniPlayer(
            lifecycleScope,
            this.findViewById(R.id.slidingPanel)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is handled as back; super still runs afterwards, and its result is returned.
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null or empty tag shows nothing and leaves the container empty.
     */
    private fun updateFragment(fragmentTag: String?, fragmentArgs: Bundle? = null) {
        if (!fragmentTag.isNullOrEmpty()) {
            showFragment(fragmentTag, fragmentArgs, R.id.media_container)
        }
    }

    /**
     * Intent extra keys a caller sets to choose the fragment and its arguments.
     */
    companion object {
        const val EXTRA_FRAGMENT_TAG = "fragment_tag"
        const val EXTRA_BUNDLE = "bundle_arg"
    }

}
