/*
 * Dagger factory for OutgoingActiveCallViewModelImpl. Each get asks the CallInteractor provider
 * for an interactor and builds a new view model with it; the factory keeps no view model of its
 * own. create wraps a given provider, and newInstance builds the view model from an interactor the
 * caller already holds.
 */
package com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel;

import com.dortevik.android.asl.sip.interactor.CallInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OutgoingActiveCallViewModelImpl_Factory implements Factory<OutgoingActiveCallViewModelImpl> {
  private final Provider<CallInteractor> interactorProvider;

  public OutgoingActiveCallViewModelImpl_Factory(Provider<CallInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public OutgoingActiveCallViewModelImpl get() {
    return newInstance(interactorProvider.get());
  }

  public static OutgoingActiveCallViewModelImpl_Factory create(
      Provider<CallInteractor> interactorProvider) {
    return new OutgoingActiveCallViewModelImpl_Factory(interactorProvider);
  }

  public static OutgoingActiveCallViewModelImpl newInstance(CallInteractor interactor) {
    return new OutgoingActiveCallViewModelImpl(interactor);
  }
}
