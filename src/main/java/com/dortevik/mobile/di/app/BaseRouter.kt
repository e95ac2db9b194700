package com.dortevik.mobile.di.app

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Screen navigation inside one activity: fragments in a container, dialogs and finishing. init
 * must be called with the activity before any other method.
 */
interface BaseRouter {

    fun init(activity: AppCompatActivity)

    /**
     * Shows the dialog built by [dialogFactory], unless a dialog with the same non-null tag is
     * already added; then that one is returned instead.
     */
    fun showBottomSheetDialog(dialogFactory: () -> DialogFragment, tag: String?): DialogFragment?

    fun showFragment(@IdRes containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean = false)

    /**
     * Pops the back stack down to and including the entry added under [tag].
     */
    fun popFragment(tag: String)

    fun finishActivity()
}
