/*
 * Switches a contacts screen between its list and a permission request view, based on
 * READ_CONTACTS. All view changes go through applyState. applyState records the state it applied
 * in isGranted, so a later updateViewsIfNeeded reacts only to a change. The button listener asks
 * for the permission and applies the granted state when the user allows it. Each time the granted
 * state is applied, the content is requested again.
 */
package com.dortevik.mobile.ui

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.dortevik.android.asl.utils.PermissionsChecker

/**
 * Built with [Builder]. The views and actions left unset are simply not used.
 */
class ContactsPermissionAwareContentImpl private constructor(
    private val emptyView: View?,
    private val contentView: View?,
    private val requestPermissionView: View?,
    private val emptyViewEnabledAction: ((Boolean) -> Unit)?,
    private val showFabAction: ((Boolean) -> Unit)?,
    private val requestContentAction: (() -> Unit)?
) : ContactsPermissionAwareContent {

    /**
     * It stays null until the first apply, so the first updateViewsIfNeeded always applies,
     * whatever the result.
     */
    private var isGranted: Boolean? = null

    override fun eitherRequestContentOrShowPermissionView(permissionsChecker: PermissionsChecker) {
        // This applies the state unconditionally, so when the permission is granted the content is
        // requested on every call.
        applyState(isPermissionGranted(permissionsChecker))
    }

    override fun updateViewsIfNeeded(permissionsChecker: PermissionsChecker) {
        val granted = isPermissionGranted(permissionsChecker)
        // For example, isGranted is false after a denial and the user then grants the permission
        // in settings: granted is true, so the views switch and the content loads. If it is still
        // false, nothing changes.
        if (granted != isGranted) {
            applyState(granted)
        }
    }

    override fun getRequestPermissionButtonClickListener(activity: FragmentActivity): View.OnClickListener =
        View.OnClickListener {
            // Only AbsActivity hosts provide a checker; in any other activity the button does
            // nothing.
            val permissionsChecker = (activity as? AbsActivity)?.permissionsChecker ?: return@OnClickListener
            // A denial leaves the views as they are.
            permissionsChecker.checkSelfPermission(CONTACTS_PERMISSIONS, true, REQUEST_ID) { _, _, isAllowed ->
                if (isAllowed) applyState(true)
            }
        }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    private fun isPermissionGranted(permissionsChecker: PermissionsChecker): Boolean =
        permissionsChecker.checkSelfPermission(CONTACTS_PERMISSIONS, false, REQUEST_ID, null) ==
            PackageManager.PERMISSION_GRANTED

    private fun applyState(granted: Boolean) {
        // The state is stored first, so updateViewsIfNeeded compares against the last state
        // applied.
        isGranted = granted
        contentView?.isVisible = granted
        requestPermissionView?.isVisible = !granted
        // The empty view may show only while the list itself can show.
        emptyViewEnabledAction?.invoke(granted)
        // When the permission is granted, the empty view's visibility is left to the list code.
        if (!granted) emptyView?.isVisible = false
        showFabAction?.invoke(granted)
        // The content is requested only after the views have switched to the list.
        if (granted) requestContentAction?.invoke()
    }

    class Builder {
        private var emptyView: View? = null
        private var contentView: View? = null
        private var requestPermissionView: View? = null
        private var emptyViewEnabledAction: ((Boolean) -> Unit)? = null
        private var showFabAction: ((Boolean) -> Unit)? = null
        private var requestContentAction: (() -> Unit)? = null

        fun emptyView(view: View) = apply { emptyView = view }

        fun contentView(view: View) = apply { contentView = view }

        fun requestPermissionView(view: View) = apply { requestPermissionView = view }

        fun emptyViewEnabledAction(action: (Boolean) -> Unit) = apply { emptyViewEnabledAction = action }

        fun showFabAction(action: (Boolean) -> Unit) = apply { showFabAction = action }

        fun requestContentAction(action: () -> Unit) = apply { requestContentAction = action }

        /**
         * Each build makes a new instance with isGranted unset.
         */
        fun build(): ContactsPermissionAwareContent = ContactsPermissionAwareContentImpl(
            emptyView, contentView, requestPermissionView,
            emptyViewEnabledAction, showFabAction, requestContentAction
        )
    }

    private companion object {
        /**
         * The same id is used for the silent check and for the request.
         */
        const val REQUEST_ID = 4343
        val CONTACTS_PERMISSIONS = arrayOf(Manifest.permission.READ_CONTACTS)
    }
}
