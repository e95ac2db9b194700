/*
 * Wraps a fragment in a function object that always returns it.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import androidx.fragment.app.Fragment

class ViewModelsFragmentLambda(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
