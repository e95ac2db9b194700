/*
 * Dagger module that supplies the contact details screen's interactors, each created once per
 * ActivityScope. It includes PersonalContactsRepositoryModule so the graph can satisfy the
 * PersonalContactsManager that ContactDetailsInteractor takes. The block list and shared contacts
 * interactors need no dependencies.
 */
package com.dortevik.android.asl.v2.di.contactdetails

import com.dortevik.android.asl.blocklists.domain.interactor.BlockListInteractor
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.EditSharedContactsInteractor
import com.dortevik.android.asl.contactdetails.ContactDetailsInteractor
import com.dortevik.android.asl.contacts.di.PersonalContactsRepositoryModule
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.v2.di.base.ActivityScope

import dagger.Module
import dagger.Provides

@Module(includes = [PersonalContactsRepositoryModule::class])
interface ContactDetailsDomainModule {

    companion object {
        @ActivityScope
        @Provides
        fun provideContactDetailsInteractor(personalContactsManager: PersonalContactsManager): ContactDetailsInteractor {
            return ContactDetailsInteractor(personalContactsManager)
        }

        @ActivityScope
        @Provides
        fun provideBlockListInteractor(): BlockListInteractor {
            return BlockListInteractor()
        }

        @ActivityScope
        @Provides
        fun provideSharedContactsInteractor(): EditSharedContactsInteractor {
            return EditSharedContactsInteractor()
        }
    }
}
