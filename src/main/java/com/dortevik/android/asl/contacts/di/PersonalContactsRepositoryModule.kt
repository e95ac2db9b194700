/*
 * Dagger module that supplies the personal contacts manager by fetching it from the ServiceManager
 * registry and casting it to its concrete type.
 */
package com.dortevik.android.asl.contacts.di

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManagerImpl
import com.dortevik.android.asl.managers.ServiceManager
import dagger.Module
import dagger.Provides

@Module
interface PersonalContactsRepositoryModule {

    companion object {
        /**
         * Unscoped, so every injection repeats the registry lookup.
         */
        @Provides
        fun providePersonalContactsRepository(): PersonalContactsManagerImpl =
            ServiceManager.getInstance()
                .getManagerV2("personal_contacts_manager") as PersonalContactsManagerImpl
    }
}
