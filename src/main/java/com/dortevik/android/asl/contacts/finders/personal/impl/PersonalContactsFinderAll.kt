/*
 * Resolves a number to a personal contact and applies the projection options given at
 * construction. On each call it fetches the personal contacts manager from the service registry,
 * and it forwards a null number unchanged.
 */
package com.dortevik.android.asl.contacts.finders.personal.impl

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.contacts.finders.personal.PersonalContactsFinder
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact

internal class PersonalContactsFinderAll(private val projectionOptions: ProjectionOptions) : PersonalContactsFinder {

    override suspend fun find(number: String?): Contact.Personal? {
        return (ServiceManager.getInstance().getManagerV2("personal_contacts_manager")
            as PersonalContactsManager).getByNumber(number, projectionOptions)
    }
}
