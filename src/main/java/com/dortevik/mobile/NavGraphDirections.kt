/*
 * Builds the navigation action that opens the contact details screen, pairing the action id with a
 * Bundle that holds one DetailsItem under the key contact_details_data.
 */
package com.dortevik.mobile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import java.io.Serializable

/**
 * Global actions of the nav_home graph. There is no public constructor.
 */
class NavGraphDirections private constructor() {
  companion object {
    /**
     * Opens ContactDetailsActivity; its argument is the extra the activity reads.
     */
    fun actionToContactDetailsScreen(contactDetailsData: DetailsItem): NavDirections =
        ActionToContactDetailsScreen(contactDetailsData)
  }

  private data class ActionToContactDetailsScreen(
    val contactDetailsData: DetailsItem
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_contact_details_screen

    /**
     * A new Bundle is built on each read of arguments, not cached.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The test is on the DetailsItem class, not on the instance, so the same branch runs every
        // time; Parcelable is preferred when both interfaces apply, and the exception is thrown on
        // each read if neither does.
        if (Parcelable::class.java.isAssignableFrom(DetailsItem::class.java)) {
          result.putParcelable("contact_details_data", this.contactDetailsData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DetailsItem::class.java)) {
          result.putSerializable("contact_details_data", this.contactDetailsData as Serializable)
        } else {
          throw UnsupportedOperationException(DetailsItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
