/*
 * Orders shared contacts by sortKey through compareValues, which places a null key before any
 * non-null one.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.models.Contact
import java.util.Comparator

internal class SharedContactSortKeyComparator : Comparator<Contact.Shared> {

    override fun compare(o1: Contact.Shared, o2: Contact.Shared): Int =
        compareValues(o1.sortKey, o2.sortKey)

}
