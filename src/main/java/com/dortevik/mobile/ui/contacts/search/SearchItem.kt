/*
 * Models the rows of the contact search list: each row is either a contact or a section title.
 */
package com.dortevik.mobile.ui.contacts.search

import com.dortevik.android.asl.models.Contact

sealed class SearchItem {

    class ContactItem(
            val contact: Contact
    ) : SearchItem()

    class TitleItem(
            val title: String
    ) : SearchItem()
}
