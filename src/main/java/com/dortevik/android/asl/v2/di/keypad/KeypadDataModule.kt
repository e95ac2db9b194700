/*
 * Dagger module for the keypad fragment graph that binds PersonalContactsManagerImpl to
 * PersonalContactsManager, keeping one instance per FragmentScope.
 */
package com.dortevik.android.asl.v2.di.keypad

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManagerImpl
import com.dortevik.android.asl.v2.di.base.FragmentScope

import dagger.Binds
import dagger.Module

@Module
interface KeypadDataModule {

    @FragmentScope
    @Binds
    fun bindPersonalContactsRepository(contactsManager: PersonalContactsManagerImpl): PersonalContactsManager
}
