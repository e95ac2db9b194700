package com.dortevik.android.asl.contacts.finders.personal

import com.dortevik.android.asl.models.Contact

internal interface PersonalContactsFinder {

    /**
     * Accepts a null number; returns null when no personal contact matches.
     */
    suspend fun find(number: String?): Contact.Personal?
}
