/*
 * Builds navigation directions out of the profile screen. Each companion factory wraps its
 * argument in a private NavDirections data class that pairs a fixed action id with that argument.
 * The navigation controller reads actionId and arguments, and arguments builds a new Bundle on
 * every read, keyed by the parameter name.
 */
package com.dortevik.mobile.ui.settings.profile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dortevik.android.asl.login.iam.interactors.models.IamRoles
import com.dortevik.mobile.R
import java.io.Serializable

class ProfileFragmentV2Directions private constructor() {
  companion object {
    /**
     * Omitting the argument passes an empty string, which is still stored under "email".
     */
    fun actionToChangeEmailScreen(email: String = ""): NavDirections = ActionToChangeEmailScreen(email)

    fun actionToChangeDeviceName(deviceName: String = ""): NavDirections = ActionToChangeDeviceName(deviceName)

    fun actionToProfileRolesScreen(roles: IamRoles): NavDirections = ActionToProfileRolesScreen(roles)
  }

  private data class ActionToChangeEmailScreen(
    val email: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_change_email_screen

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("email", this.email)
        return result
      }
  }

  private data class ActionToChangeDeviceName(
    val deviceName: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_change_device_name

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("deviceName", this.deviceName)
        return result
      }
  }

  private data class ActionToProfileRolesScreen(
    val roles: IamRoles
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_profile_roles_screen

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The type is checked at runtime, not by the compiler; Parcelable is tried first, so a
        // type implementing both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(IamRoles::class.java)) {
          result.putParcelable("roles", this.roles as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(IamRoles::class.java)) {
          result.putSerializable("roles", this.roles as Serializable)
        } else {
          // Reached only if IamRoles implements neither interface, and then every read of
          // arguments throws.
          throw UnsupportedOperationException(IamRoles::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
