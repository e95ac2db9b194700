package com.dortevik.mobile.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dortevik.android.asl.utils.PermissionsChecker

/**
 * Shows a contacts list while the contacts permission is granted, and a view asking for it while
 * it is not.
 */
interface ContactsPermissionAwareContent {

    /**
     * Loads the content when the permission is granted, otherwise shows the permission request.
     */
    fun eitherRequestContentOrShowPermissionView(permissionsChecker: PermissionsChecker)

    /**
     * Switches views only when the permission changed since the last check, for example after
     * the user granted it in the system settings.
     */
    fun updateViewsIfNeeded(permissionsChecker: PermissionsChecker)

    /**
     * For the button of the permission view: asks for the permission.
     */
    fun getRequestPermissionButtonClickListener(activity: FragmentActivity): View.OnClickListener
}
