/*
 * Shrinks the avatar, contact type and presence views to zero scale once the app bar has collapsed
 * past 20 percent of its scroll range, and grows them back to full size when it returns below
 * that. The instance is used as an AppBarLayout offset listener. isImageHidden remembers which
 * side of the threshold was last seen, so each animation starts only when the threshold is
 * crossed, not on every offset callback.
 */
package com.dortevik.mobile.v2.contactdetails.view

import android.view.View
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class ContactDetailsAppBarAnimator(
    private val contactAvatarView: View,
    private val contactTypeView: View,
    private val mattermostUserPresence: View
) : AppBarLayout.OnOffsetChangedListener {
    /**
     * Read from the first callback's totalScrollRange and not refreshed afterwards.
     */
    private var maxScrollSize = 0
    private var isImageHidden = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        if (maxScrollSize == 0) maxScrollSize = appBarLayout.totalScrollRange

        // Offsets are zero or negative while collapsing, hence abs; integer division truncates,
        // e.g. offset -50 with range 200 gives 25, while -39 gives 19.
        val currentScrollPercentage = abs(offset) * 100 / maxScrollSize

        // The two checks are exclusive, and each runs its animations only when isImageHidden shows
        // the state is changing.
        if (currentScrollPercentage >= PERCENTAGE_TO_SHOW_IMAGE) {
            if (!isImageHidden) {
                isImageHidden = true
                animateToHideView(contactAvatarView)
                animateToHideView(contactTypeView)
                animateToHideView(mattermostUserPresence)
            }
        }

        if (currentScrollPercentage < PERCENTAGE_TO_SHOW_IMAGE) {
            if (isImageHidden) {
                isImageHidden = false
                animateToShowView(contactAvatarView)
                animateToShowView(contactTypeView)
                animateToShowView(mattermostUserPresence)
            }
        }
    }

    private fun animateToShowView(view: View) {
        ViewCompat.animate(view)
                .scaleY(1.0f)
                .scaleX(1.0f)
                .start()
    }

    private fun animateToHideView(view: View) {
        ViewCompat.animate(view)
                .scaleY(0.0f)
                .scaleX(0.0f)
                .start()
    }

    companion object {
        /**
         * Threshold in percent of totalScrollRange.
         */
        private const val PERCENTAGE_TO_SHOW_IMAGE = 20
    }
}
