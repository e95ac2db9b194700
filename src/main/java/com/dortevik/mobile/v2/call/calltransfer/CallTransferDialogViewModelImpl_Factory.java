/*
 * Dagger factory for CallTransferDialogViewModelImpl. Every get takes a CallInteractor from the
 * provider held since construction and passes it to a new view model, so repeated gets never
 * return the same instance. create wraps a provider; newInstance skips the provider when an
 * interactor is already at hand.
 */
package com.dortevik.mobile.v2.call.calltransfer;

import com.dortevik.android.asl.sip.interactor.CallInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallTransferDialogViewModelImpl_Factory implements Factory<CallTransferDialogViewModelImpl> {
  private final Provider<CallInteractor> callInteractorProvider;

  public CallTransferDialogViewModelImpl_Factory(Provider<CallInteractor> callInteractorProvider) {
    this.callInteractorProvider = callInteractorProvider;
  }

  @Override
  public CallTransferDialogViewModelImpl get() {
    return newInstance(callInteractorProvider.get());
  }

  public static CallTransferDialogViewModelImpl_Factory create(
      Provider<CallInteractor> callInteractorProvider) {
    return new CallTransferDialogViewModelImpl_Factory(callInteractorProvider);
  }

  public static CallTransferDialogViewModelImpl newInstance(CallInteractor callInteractor) {
    return new CallTransferDialogViewModelImpl(callInteractor);
  }
}
