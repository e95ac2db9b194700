/*
 * Builds ContactDetailsViewModel instances for Dagger. The constructor stores the three interactor
 * providers. Each get() call pulls one value from each provider and hands them, in a fixed order,
 * to newInstance, which calls the view model constructor.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel;

import com.dortevik.android.asl.blocklists.domain.interactor.BlockListInteractor;
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.EditSharedContactsInteractor;
import com.dortevik.android.asl.contactdetails.ContactDetailsInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactDetailsViewModel_Factory implements Factory<ContactDetailsViewModel> {
  /**
   * Providers are kept unresolved, so no interactor is obtained until get() runs.
   */
  private final Provider<ContactDetailsInteractor> contactDetailsInteractorProvider;

  private final Provider<BlockListInteractor> blockListInteractorProvider;

  private final Provider<EditSharedContactsInteractor> sharedContactsInteractorProvider;

  public ContactDetailsViewModel_Factory(Provider<ContactDetailsInteractor> contactDetailsInteractorProvider,
      Provider<BlockListInteractor> blockListInteractorProvider,
      Provider<EditSharedContactsInteractor> sharedContactsInteractorProvider) {
    this.contactDetailsInteractorProvider = contactDetailsInteractorProvider;
    this.blockListInteractorProvider = blockListInteractorProvider;
    this.sharedContactsInteractorProvider = sharedContactsInteractorProvider;
  }

  @Override
  public ContactDetailsViewModel get() {
    // Resolves all three providers on every call. Whether view models share interactors therefore
    // depends on each provider's scope, not on this factory.
    return newInstance(contactDetailsInteractorProvider.get(), blockListInteractorProvider.get(), sharedContactsInteractorProvider.get());
  }

  /**
   * Static equivalent of the constructor with no caching, so each call yields a separate factory.
   */
  public static ContactDetailsViewModel_Factory create(
      Provider<ContactDetailsInteractor> contactDetailsInteractorProvider,
      Provider<BlockListInteractor> blockListInteractorProvider,
      Provider<EditSharedContactsInteractor> sharedContactsInteractorProvider) {
    return new ContactDetailsViewModel_Factory(contactDetailsInteractorProvider, blockListInteractorProvider, sharedContactsInteractorProvider);
  }

  /**
   * Skips the providers entirely, building the view model straight from interactors the caller
   * supplies.
   */
  public static ContactDetailsViewModel newInstance(
      ContactDetailsInteractor contactDetailsInteractor, BlockListInteractor blockListInteractor,
      EditSharedContactsInteractor sharedContactsInteractor) {
    return new ContactDetailsViewModel(contactDetailsInteractor, blockListInteractor, sharedContactsInteractor);
  }
}
