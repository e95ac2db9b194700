/*
 * Lists the contact tab kinds, with None as an extra value.
 */
package com.dortevik.mobile.ui.contacts

enum class TabType {
    Favourites,
    Company,
    Shared,
    Personal,
    None;
}
