/*
 * Builds KeypadInteractorImpl instances for Dagger dependency injection. It holds one Provider for
 * each constructor dependency. Each get() call asks both providers for a current instance and
 * passes them to newInstance. create() only wraps the two providers, and newInstance() builds an
 * instance directly from values already in hand.
 */
package com.dortevik.android.asl.keypad;

import com.dortevik.android.asl.contacts.data.extension.ExtensionContactsRepository;
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KeypadInteractorImpl_Factory implements Factory<KeypadInteractorImpl> {
  private final Provider<PersonalContactsManager> personalContactsManagerProvider;

  private final Provider<ExtensionContactsRepository> extensionContactsRepositoryProvider;

  public KeypadInteractorImpl_Factory(
      Provider<PersonalContactsManager> personalContactsManagerProvider,
      Provider<ExtensionContactsRepository> extensionContactsRepositoryProvider) {
    this.personalContactsManagerProvider = personalContactsManagerProvider;
    this.extensionContactsRepositoryProvider = extensionContactsRepositoryProvider;
  }

  @Override
  public KeypadInteractorImpl get() {
    // The providers are read on every get() call, so a provider that returns a new object each
    // time gives each KeypadInteractorImpl its own dependencies.
    return newInstance(personalContactsManagerProvider.get(), extensionContactsRepositoryProvider.get());
  }

  public static KeypadInteractorImpl_Factory create(
      Provider<PersonalContactsManager> personalContactsManagerProvider,
      Provider<ExtensionContactsRepository> extensionContactsRepositoryProvider) {
    return new KeypadInteractorImpl_Factory(personalContactsManagerProvider, extensionContactsRepositoryProvider);
  }

  /**
   * Passes the arguments straight to the KeypadInteractorImpl constructor in the same order, with
   * no checks.
   */
  public static KeypadInteractorImpl newInstance(PersonalContactsManager personalContactsManager,
      ExtensionContactsRepository extensionContactsRepository) {
    return new KeypadInteractorImpl(personalContactsManager, extensionContactsRepository);
  }
}
