package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

/**
 * The hint over the name field: a request to enter a name, or, when a name is suggested from the
 * contact, the name the contact will have in the shared list.
 */
enum class NameLabelType {
    ENTER_NAME,
    NAME_IN_SHARED_LIST
}
