/*
 * Dagger members injector for CallTransferDialog: injectMembers gets a ViewModelFactory from the
 * provider it was created with and assigns it through injectViewModelFactory. The direct
 * assignment works because a Kotlin lateinit property exposes a public backing field.
 * CallTransferDialog calls inject in onCreate before reading the field.
 */
package com.dortevik.mobile.v2.call.calltransfer;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallTransferDialog_MembersInjector implements MembersInjector<CallTransferDialog> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public CallTransferDialog_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CallTransferDialog> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new CallTransferDialog_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CallTransferDialog instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(CallTransferDialog instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
