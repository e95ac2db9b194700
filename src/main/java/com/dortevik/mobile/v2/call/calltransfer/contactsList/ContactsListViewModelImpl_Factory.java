/*
 * Builds ContactsListViewModelImpl instances for Dagger from a CallRouter, a CallInteractor and a
 * ContactListInteractor held behind providers. get asks each provider in that order and passes the
 * results to newInstance, which calls the constructor. create only wraps the three providers in a
 * new factory.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList;

import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.mobile.v2.call.CallRouter;
import com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor.ContactListInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactsListViewModelImpl_Factory implements Factory<ContactsListViewModelImpl> {
  private final Provider<CallRouter> routerProvider;

  private final Provider<CallInteractor> callInteractorProvider;

  private final Provider<ContactListInteractor> contactListInteractorProvider;

  public ContactsListViewModelImpl_Factory(Provider<CallRouter> routerProvider,
      Provider<CallInteractor> callInteractorProvider,
      Provider<ContactListInteractor> contactListInteractorProvider) {
    this.routerProvider = routerProvider;
    this.callInteractorProvider = callInteractorProvider;
    this.contactListInteractorProvider = contactListInteractorProvider;
  }

  @Override
  public ContactsListViewModelImpl get() {
    // A new view model is made on every call; whether its dependencies are shared depends on what
    // each provider returns.
    return newInstance(routerProvider.get(), callInteractorProvider.get(), contactListInteractorProvider.get());
  }

  public static ContactsListViewModelImpl_Factory create(Provider<CallRouter> routerProvider,
      Provider<CallInteractor> callInteractorProvider,
      Provider<ContactListInteractor> contactListInteractorProvider) {
    return new ContactsListViewModelImpl_Factory(routerProvider, callInteractorProvider, contactListInteractorProvider);
  }

  /**
   * Static so a caller can build the view model from instances already at hand, bypassing the
   * providers.
   */
  public static ContactsListViewModelImpl newInstance(CallRouter router,
      CallInteractor callInteractor, ContactListInteractor contactListInteractor) {
    return new ContactsListViewModelImpl(router, callInteractor, contactListInteractor);
  }
}
