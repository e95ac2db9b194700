/*
 * Supplies PersonalContactsManagerImpl to Dagger by calling the companion's
 * providePersonalContactsRepository and has no dependencies of its own. create hands out one
 * shared factory instance. Each get call runs the provider method again, so any single-instance
 * behaviour depends on the companion or the binding's scope.
 */
package com.dortevik.android.asl.contacts.di;

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManagerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory implements Factory<PersonalContactsManagerImpl> {
  @Override
  public PersonalContactsManagerImpl get() {
    return providePersonalContactsRepository();
  }

  public static PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory create(
      ) {
    // The holder class loads on first use, so the shared factory is created lazily and once.
    return InstanceHolder.INSTANCE;
  }

  public static PersonalContactsManagerImpl providePersonalContactsRepository() {
    // checkNotNullFromProvides throws if the provider method returns null.
    return Preconditions.checkNotNullFromProvides(PersonalContactsRepositoryModule.Companion.providePersonalContactsRepository());
  }

  private static final class InstanceHolder {
    private static final PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory INSTANCE = new PersonalContactsRepositoryModule_Companion_ProvidePersonalContactsRepositoryFactory();
  }
}
