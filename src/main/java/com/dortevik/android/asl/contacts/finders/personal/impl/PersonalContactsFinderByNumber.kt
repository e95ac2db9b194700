/*
 * Resolves a number to a personal contact through the personal contacts manager, fetched from the
 * service registry on every call. The lookup uses the projection options given at construction,
 * and a null number is passed through as is.
 */
package com.dortevik.android.asl.contacts.finders.personal.impl

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.contacts.finders.personal.PersonalContactsFinder
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact

internal class PersonalContactsFinderByNumber(private val projectionOptions: ProjectionOptions) : PersonalContactsFinder {

    override suspend fun find(number: String?): Contact.Personal? {
        return (ServiceManager.getInstance().getManagerV2("personal_contacts_manager")
            as PersonalContactsManager).getByNumber(number, projectionOptions)
    }
}
