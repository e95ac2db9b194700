/*
 * Builds ContactPickerViewModelImpl instances for Dagger from two providers, one for the call
 * interactor and one for the call router. Each get reads both providers and passes the results to
 * newInstance, so every call returns a new view model.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker;

import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.mobile.v2.call.CallRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactPickerViewModelImpl_Factory implements Factory<ContactPickerViewModelImpl> {
  private final Provider<CallInteractor> callInteractorProvider;

  private final Provider<CallRouter> routerProvider;

  public ContactPickerViewModelImpl_Factory(Provider<CallInteractor> callInteractorProvider,
      Provider<CallRouter> routerProvider) {
    this.callInteractorProvider = callInteractorProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public ContactPickerViewModelImpl get() {
    // The arguments follow the constructor's order, interactor first and router second. Swapping
    // the providers would not compile, because the two types differ.
    return newInstance(callInteractorProvider.get(), routerProvider.get());
  }

  public static ContactPickerViewModelImpl_Factory create(
      Provider<CallInteractor> callInteractorProvider, Provider<CallRouter> routerProvider) {
    return new ContactPickerViewModelImpl_Factory(callInteractorProvider, routerProvider);
  }

  public static ContactPickerViewModelImpl newInstance(CallInteractor callInteractor,
      CallRouter router) {
    return new ContactPickerViewModelImpl(callInteractor, router);
  }
}
