/*
 * Shared string keys for passing contacts, templates and contact selection.
 */
package com.dortevik.mobile.ui

class NavExtra {
    companion object {
        const val CONTACT_EXTRA = "contact_extra"
        const val TEMPLATE_EXTRA = "template_extra"
        const val ON_CONTACT_SELECTED = "nav_on_contact_selected"
    }
}
