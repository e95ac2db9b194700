package com.dortevik.mobile.di.app

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Holds the activity weakly, so a router kept by a longer-lived component does not leak it. Every
 * method does nothing (or returns null) once the activity is gone, finishing or has saved its
 * state, so navigation requests that arrive too late are dropped.
 */
class BaseRouterImpl @Inject constructor() : BaseRouter {

    private var activityReference: WeakReference<AppCompatActivity>? = null

    private val activity: AppCompatActivity?
        get() = activityReference?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    private val fragmentManager: FragmentManager?
        get() = activity?.supportFragmentManager?.takeUnless { it.isStateSaved }

    override fun init(activity: AppCompatActivity) {
        activityReference = WeakReference(activity)
    }

    override fun showBottomSheetDialog(dialogFactory: () -> DialogFragment, tag: String?): DialogFragment? {
        val fm = fragmentManager ?: return null
        if (tag != null) {
            (fm.findFragmentByTag(tag) as? DialogFragment)?.let { return it }
        }
        val dialog = dialogFactory()
        dialog.show(fm, tag)
        return dialog
    }

    override fun showFragment(containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        val fm = fragmentManager ?: return
        fm.beginTransaction().apply {
            replace(containerId, fragment, tag)
            if (addToBackStack) {
                addToBackStack(tag)
            }
        }.commit()
    }

    override fun popFragment(tag: String) {
        val fm = fragmentManager ?: return
        fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun finishActivity() {
        activity?.finish()
    }
}
