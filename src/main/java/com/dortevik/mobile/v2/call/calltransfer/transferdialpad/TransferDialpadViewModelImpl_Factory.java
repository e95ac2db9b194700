/*
 * Builds TransferDialpadViewModelImpl instances for Dagger. It keeps a call router provider and a
 * call interactor provider and reads both on every get, so each call returns a new view model.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad;

import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.mobile.v2.call.CallRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransferDialpadViewModelImpl_Factory implements Factory<TransferDialpadViewModelImpl> {
  private final Provider<CallRouter> routerProvider;

  private final Provider<CallInteractor> callInteractorProvider;

  public TransferDialpadViewModelImpl_Factory(Provider<CallRouter> routerProvider,
      Provider<CallInteractor> callInteractorProvider) {
    this.routerProvider = routerProvider;
    this.callInteractorProvider = callInteractorProvider;
  }

  @Override
  public TransferDialpadViewModelImpl get() {
    // The router comes first here, which is the reverse of the contact picker factory. The order
    // must match this view model's constructor.
    return newInstance(routerProvider.get(), callInteractorProvider.get());
  }

  public static TransferDialpadViewModelImpl_Factory create(Provider<CallRouter> routerProvider,
      Provider<CallInteractor> callInteractorProvider) {
    return new TransferDialpadViewModelImpl_Factory(routerProvider, callInteractorProvider);
  }

  public static TransferDialpadViewModelImpl newInstance(CallRouter router,
      CallInteractor callInteractor) {
    return new TransferDialpadViewModelImpl(router, callInteractor);
  }
}
