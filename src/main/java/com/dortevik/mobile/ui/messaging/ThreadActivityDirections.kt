/*
 * Offers a navigation action to the contact details screen for a DetailsItem by delegating to the
 * graph's directions. The private constructor leaves only the companion function usable.
 */
package com.dortevik.mobile.ui.messaging

import androidx.navigation.NavDirections
import com.dortevik.mobile.NavGraphDirections
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem

class ThreadActivityDirections private constructor() {
    companion object {
        fun actionToContactDetailsScreen(contactDetailsData: DetailsItem): NavDirections =
                NavGraphDirections.actionToContactDetailsScreen(contactDetailsData)
    }
}
