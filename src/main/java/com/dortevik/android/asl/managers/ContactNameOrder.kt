/*
 * Orders contacts alphabetically by name, ignoring case, for use as a comparison function.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.models.ContactModel

private object ContactNameOrder : (ContactModel, ContactModel) -> Int {

    override fun invoke(p1: ContactModel, p2: ContactModel): Int =
        p1.name.compareTo(p2.name, true)

}
