/*
 * Builds ContactSearchViewModelImpl instances for Dagger from a CallRouter and a CallInteractor
 * held behind providers. get asks both providers, router first, and hands the results to
 * newInstance, so every call yields a new view model. create just wraps the two providers.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch;

import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.mobile.v2.call.CallRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactSearchViewModelImpl_Factory implements Factory<ContactSearchViewModelImpl> {
  private final Provider<CallRouter> routerProvider;

  private final Provider<CallInteractor> interactorProvider;

  public ContactSearchViewModelImpl_Factory(Provider<CallRouter> routerProvider,
      Provider<CallInteractor> interactorProvider) {
    this.routerProvider = routerProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public ContactSearchViewModelImpl get() {
    return newInstance(routerProvider.get(), interactorProvider.get());
  }

  public static ContactSearchViewModelImpl_Factory create(Provider<CallRouter> routerProvider,
      Provider<CallInteractor> interactorProvider) {
    return new ContactSearchViewModelImpl_Factory(routerProvider, interactorProvider);
  }

  /**
   * Lets a caller build the view model directly from existing instances, bypassing the providers.
   */
  public static ContactSearchViewModelImpl newInstance(CallRouter router,
      CallInteractor interactor) {
    return new ContactSearchViewModelImpl(router, interactor);
  }
}
