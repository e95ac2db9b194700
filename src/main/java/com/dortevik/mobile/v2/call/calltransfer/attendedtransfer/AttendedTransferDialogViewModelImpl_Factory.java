/*
 * Builds AttendedTransferDialogViewModelImpl instances for Dagger. It keeps a provider of the call
 * interactor and reads that provider on every get, so each get returns a new view model with
 * whatever interactor the provider hands out at that moment.
 */
package com.dortevik.mobile.v2.call.calltransfer.attendedtransfer;

import com.dortevik.android.asl.sip.interactor.CallInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AttendedTransferDialogViewModelImpl_Factory implements Factory<AttendedTransferDialogViewModelImpl> {
  private final Provider<CallInteractor> callInteractorProvider;

  public AttendedTransferDialogViewModelImpl_Factory(Provider<CallInteractor> callInteractorProvider) {
    this.callInteractorProvider = callInteractorProvider;
  }

  @Override
  public AttendedTransferDialogViewModelImpl get() {
    return newInstance(callInteractorProvider.get());
  }

  public static AttendedTransferDialogViewModelImpl_Factory create(
      Provider<CallInteractor> callInteractorProvider) {
    return new AttendedTransferDialogViewModelImpl_Factory(callInteractorProvider);
  }

  /**
   * Lets a caller that already holds an interactor skip the provider; get goes through this same
   * path.
   */
  public static AttendedTransferDialogViewModelImpl newInstance(CallInteractor callInteractor) {
    return new AttendedTransferDialogViewModelImpl(callInteractor);
  }
}
