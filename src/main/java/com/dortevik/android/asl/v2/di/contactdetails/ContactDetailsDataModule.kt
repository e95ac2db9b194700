/*
 * Dagger module for the contact details activity graph that binds PersonalContactsManagerImpl as
 * PersonalContactsManager, sharing one instance per ActivityScope.
 */
package com.dortevik.android.asl.v2.di.contactdetails

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManagerImpl
import com.dortevik.android.asl.v2.di.base.ActivityScope

import dagger.Binds
import dagger.Module

@Module
interface ContactDetailsDataModule {

    @ActivityScope
    @Binds
    fun bindPersonalContactsRepository(personalContactsRepository: PersonalContactsManagerImpl): PersonalContactsManager
}
